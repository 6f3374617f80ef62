// Stand-in for the host platform: the same emptiness checks under the host's other package.
package kd.bos.util;

public class CollectionUtils extends kd.bos.orm.util.CollectionUtils {
}
