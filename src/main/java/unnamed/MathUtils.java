package unnamed;

public final class MathUtils {

    private MathUtils() {
    }

    public static int sum(int[] array) {
        int count = 0;
        for (int a : array) {
            count += a;
        }
        return count;
    }
}
