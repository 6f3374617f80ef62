/*
 * Runs the delete and disable plug-ins through OperationRunner on detail records loaded from
 * tree.sql, signed in as user 1, and compares the printed lines. The runner prints one "<id>: ok"
 * or "<id>: <messages>" per record in the order given, then the option's variables. Delete runs
 * end with the IGNORED line; disable runs set no variable and end with their last record.
 */
package kd.bd.assistant.plugin.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.OperationRunner;
import org.junit.jupiter.api.Test;

class AssistantDeleteDisableOpPluginTest {

    /**
     * The runner's resource lookup returns the source text, so the expected lines hold the literal
     * messages.
     */
    static final String DELETE_REFUSED = "存在下级资料不能删除。";

    static final String DISABLE_REFUSED = "存在下级资料不能禁用。";

    /**
     * The variable line a delete run prints when no --ignorerefentityids is passed in.
     */
    static final String IGNORED = "ignorerefentityids=bos_assistantdata_query";

    /**
     * Each call starts a new in-memory database from tree.sql, so no test sees another's results;
     * args adds record ids or --name=value options after the fixed ones.
     */
    static List<String> run(Class<?> plugIn, String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of(plugIn.getName(), "bos_assistantdata_detail",
                "src/test/resources/tree.sql", "--user=1"));
        all.addAll(List.of(args));
        return OperationRunner.run(all.toArray(new String[0]));
    }

    /**
     * With 4 left out, 2 is refused and so is 1, while 3 and 5 pass; the next test adds 4 and 2
     * passes.
     */
    @Test
    void deleteRefusesParentWithoutAllChildrenAndItsSelectedAncestors() throws Exception {
        assertEquals(List.of("1: " + DELETE_REFUSED, "2: " + DELETE_REFUSED, "3: ok", "5: ok", IGNORED),
                run(AssistantDeleteOpPlugin.class, "1", "2", "3", "5"));
    }

    @Test
    void deleteAcceptsParentWithAllChildren() throws Exception {
        assertEquals(List.of("2: ok", "3: ok", "4: ok", IGNORED), run(AssistantDeleteOpPlugin.class, "2", "3", "4"));
    }

    /**
     * The given value is kept and bos_assistantdata_query is appended after one comma: both "a,"
     * and "a" give "a,bos_assistantdata_query".
     */
    @Test
    void deleteAddsAssistantDataQueryToIgnoredReferences() throws Exception {
        assertEquals(List.of("ignorerefentityids=a,bos_assistantdata_query"),
                run(AssistantDeleteOpPlugin.class, "--ignorerefentityids=a,"));
        assertEquals(List.of("ignorerefentityids=a,bos_assistantdata_query"),
                run(AssistantDeleteOpPlugin.class, "--ignorerefentityids=a"));
    }

    /**
     * Each refused record carries the message a single time, and 5 still passes.
     */
    @Test
    void disableRefusesParentWithEnabledChildLeftOutOnceWithItsSelectedAncestors() throws Exception {
        assertEquals(List.of("1: " + DISABLE_REFUSED, "2: " + DISABLE_REFUSED, "5: ok"),
                run(AssistantDisableOpPlugin.class, "1", "2", "5"));
    }

    /**
     * Per the test's name, a left-out child that is already disabled does not block the disable.
     */
    @Test
    void disableAcceptsParentWhoseChildLeftOutIsDisabled() throws Exception {
        assertEquals(List.of("6: ok"), run(AssistantDisableOpPlugin.class, "6"));
    }

    /**
     * Under disable, 10 fails the permission check from AssistantValidator, and 9, its selected
     * parent per the test's name, is refused as well.
     */
    @Test
    void refusesRecordInOrgWithoutTheOperationsPermissionItemAndItsSelectedParent() throws Exception {
        // user 1 may delete in org 200 but not disable there
        assertEquals(List.of("9: " + DISABLE_REFUSED, "10: 没有该资料创建组织的操作权限。"),
                run(AssistantDisableOpPlugin.class, "9", "10"));
        // Delete checks its own permission item, so the same two records both pass.
        assertEquals(List.of("9: ok", "10: ok", IGNORED), run(AssistantDeleteOpPlugin.class, "9", "10"));
    }
}
