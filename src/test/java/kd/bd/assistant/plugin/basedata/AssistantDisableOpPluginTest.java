package kd.bd.assistant.plugin.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.OperationRunner;
import org.junit.jupiter.api.Test;

class AssistantDisableOpPluginTest {

    static final String REFUSED = "存在下级资料不能禁用。";

    static List<String> disable(String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of(AssistantDisableOpPlugin.class.getName(), "bos_assistantdata_detail",
                "src/test/resources/tree.sql", "--user=1"));
        all.addAll(List.of(args));
        return OperationRunner.run(all.toArray(new String[0]));
    }

    @Test
    void refusesParentWithEnabledChildLeftOutOnceWithItsSelectedAncestors() throws Exception {
        assertEquals(List.of("1: " + REFUSED, "2: " + REFUSED, "5: ok"), disable("1", "2", "5"));
    }

    @Test
    void acceptsParentWhoseChildLeftOutIsDisabled() throws Exception {
        assertEquals(List.of("6: ok"), disable("6"));
    }

    @Test
    void refusesRecordInOrgWithoutThePermissionItemAndItsSelectedParent() throws Exception {
        // user 1 may delete in org 200 but not disable there
        assertEquals(List.of("9: " + REFUSED, "10: 没有该资料创建组织的操作权限。"), disable("9", "10"));
        assertEquals(List.of("9: ok", "10: ok", "ignorerefentityids=bos_assistantdata_query"),
                AssistantDeleteOpPluginTest.delete("9", "10"));
    }
}
