package galvorix.magi.utils;

public class Helper {
    /**
     * The message for an argument that was null but mustn't be.
     */
    public static String shouldntNull(String name) {
        return name + " shouldn't be null";
    }
}
