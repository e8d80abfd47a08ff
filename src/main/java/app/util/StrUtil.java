package app.util;

public class StrUtil {

    public static String concat(String first, String second) {
        return builder(first).append(second).toString();
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
