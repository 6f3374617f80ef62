// Stand-in for the host platform: the resource lookup, which returns the text it is given.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
