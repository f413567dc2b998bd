/*
 * Shares one Random across the program and returns the absolute value of its next int.
 */
import java.util.Random;

class RandomUtil {
    public static Random random = new Random();
    public static int nextNonNegative(){
        return Math.abs(random.nextInt());
    }
}
