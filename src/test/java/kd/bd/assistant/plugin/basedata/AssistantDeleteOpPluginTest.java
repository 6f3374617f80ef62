package kd.bd.assistant.plugin.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.OperationRunner;
import org.junit.jupiter.api.Test;

class AssistantDeleteOpPluginTest {

    static final String REFUSED = "存在下级资料不能删除。";

    static List<String> delete(String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of(AssistantDeleteOpPlugin.class.getName(), "bos_assistantdata_detail",
                "src/test/resources/tree.sql", "--user=1"));
        all.addAll(List.of(args));
        return OperationRunner.run(all.toArray(new String[0]));
    }

    @Test
    void refusesParentWithoutAllChildrenAndItsSelectedAncestors() throws Exception {
        assertEquals(List.of("1: " + REFUSED, "2: " + REFUSED, "3: ok", "5: ok", "ignorerefentityids=bos_assistantdata_query"),
                delete("1", "2", "3", "5"));
    }

    @Test
    void acceptsParentWithAllChildren() throws Exception {
        assertEquals(List.of("2: ok", "3: ok", "4: ok", "ignorerefentityids=bos_assistantdata_query"), delete("2", "3", "4"));
    }

    @Test
    void addsAssistantDataQueryToIgnoredReferences() throws Exception {
        assertEquals(List.of("ignorerefentityids=a,bos_assistantdata_query"), delete("--ignorerefentityids=a,"));
        assertEquals(List.of("ignorerefentityids=a,bos_assistantdata_query"), delete("--ignorerefentityids=a"));
    }
}
