/*
 * Saves assistant data groups through OperationRunner, with records built from field lists and
 * checked against groups.sql. A record whose id is stored becomes an update with the given fields
 * set; any other id gives a new group. No --user is passed, so the runner signs in user 0. Each
 * call prints one line per record in order, then the option's variables.
 */
package kd.bd.assistant.plugin.basedata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.OperationRunner;
import org.junit.jupiter.api.Test;

class AssistantGroupValidatorTest {

    /** A new group in cloud c1 that breaks no rule, before the fields that follow it. */
    static final String NEW = "fbizcloudid=c1,ctrlview=1,createorg=100,ctrlstrategy=5,number=N,name=新,id=";

    /**
     * Each call starts a new database from groups.sql.
     */
    static List<String> save(String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of(AssistantGroupValidator.class.getName(), "bos_assistantdatagroup",
                "src/test/resources/groups.sql"));
        all.addAll(List.of(args));
        return OperationRunner.run(all.toArray(new String[0]));
    }

    @Test
    void acceptsNewGroupAndRefusesCloudDisabledInManagement() throws Exception {
        assertEquals(List.of("1: ok", "2: “业务云”不可用，请检查。"),
                save(NEW + "1,isgroupcontrol=true", NEW + "2,number=N2,name=新2,fbizcloudid=c4"));
    }

    /**
     * Each record changes one field of NEW: an empty value becomes null, and ctrlview=9 refers to
     * no stored view, so the field reads as missing.
     */
    @Test
    void refusesMissingFieldsAndBlacklistedCloud() throws Exception {
        assertEquals(List.of("1: ”业务云“不存在，请检查。", "2: ”编码“为空，请检查。", "3: ”名称“为空，请检查。",
                        "4: ”辅助资料管控策略“为空，请检查。", "5: ”控制视图“不存在，请检查。", "6: ”创建组织“不存在，请检查。",
                        "7: “业务云”不可用，请检查。"),
                save(NEW + "1,fbizcloudid=", NEW + "2,number=", NEW + "3,name=", NEW + "4,ctrlstrategy=",
                        NEW + "5,ctrlview=9", NEW + "6,createorg=", NEW + "7,fbizcloudid=c3"));
    }

    /**
     * --operate_org=200 is printed back as a variable; updating stored 13 unchanged is refused
     * with its number SUB as prefix, while new group 1 passes.
     */
    @Test
    void refusesUpdatesOfOperatingOrgCloudAndCreatorOrg() throws Exception {
        assertEquals(List.of("13: SUB：不是辅助资料类别的创建组织，不能修改辅助资料类别信息。", "1: ok", "operate_org=200"),
                save("--operate_org=200", "id=13", NEW + "1"));
        assertEquals(List.of("13: 不能直接修改”业务云“。", "10: 不能直接修改辅助资料分类的创建组织，请在列表界面通过“管理权转让”变更。"),
                save("id=13,fbizcloudid=c2", "id=10,createorg=200"));
    }

    /**
     * Creator orgs 500, 300 and 200 each break one rule of view ctrlview=1, and strategy 7 blocks
     * group control.
     */
    @Test
    void refusesGroupsAgainstTheirControlView() throws Exception {
        assertEquals(List.of("1: 创建组织不在控制视图内，保存失败。", "2: 创建组织已经被禁用或者封存，保存失败。",
                        "3: 只有视图根组织才可以开启集团管控。", "4: 控制策略为私有的类别，不可以开启集团管控。"),
                save(NEW + "1,createorg=500", NEW + "2,createorg=300", NEW + "3,createorg=200,isgroupcontrol=true",
                        NEW + "4,isgroupcontrol=true,ctrlstrategy=7"));
    }

    /**
     * The earlier record of a clashing pair passes: 2 repeats both number and name of 1, and 6
     * repeats its number. Stored clashes count too, as with 3 and 5. Number G10 passes in cloud c2
     * (record 4), so duplicates are sought only within the same cloud.
     */
    @Test
    void refusesDuplicatesInBatchAndWithStoredGroupsOfTheSameCloud() throws Exception {
        assertEquals(List.of("1: ok", "2: N：组织”总部“在“云一”下存在相同编码的数据。新：组织”总部“在“云一”下存在相同名称的数据。",
                        "3: G10：组织”总部“在“云一”下存在相同编码的数据。", "4: ok",
                        "5: 尺码：组织”总部“在“云一”下存在相同名称的数据。", "6: N：组织”总部“在“云一”下存在相同编码的数据。"),
                save(NEW + "1", NEW + "2", NEW + "3,number=G10,name=新3,createorg=200",
                        NEW + "4,number=G10,name=新4,fbizcloudid=c2", NEW + "5,number=N5,name=尺码", NEW + "6,name=颜色"));
    }

    /**
     * 10 and 11 have detail rows, so changing strategy or view is refused; 13 takes both changes.
     */
    @Test
    void refusesChangesOfGroupsWithDetailRows() throws Exception {
        assertEquals(List.of("10: “G10”分类下有辅助资料明细，不能变更控制策略。", "11: “G11”分类下有辅助资料明细，不能变更控制视图。",
                        "13: ok"),
                save("id=10,ctrlstrategy=6", "id=11,ctrlview=2", "id=13,ctrlstrategy=6,ctrlview=2,isgroupcontrol=true"));
        // Group control is refused only where the group's details were created outside the group.
        assertEquals(List.of("10: ok", "11: “G11”分类下有非集团创建的辅助资料明细，不能设置集团管控。",
                        "12: “G12”分类下有非集团创建的辅助资料明细，不能设置集团管控。"),
                save("id=10,isgroupcontrol=true", "id=11,isgroupcontrol=true", "id=12,isgroupcontrol=true"));
    }
}
