/*
 * Validates save operations on assistant-data group records (bos_assistantdatagroup) before they
 * are written. The plug-in asks the framework to load every field the checks read, then registers
 * one validator that works in stages. preValidate rejects rows that fail the creator-org,
 * business-cloud, required-field and control-view checks, and groups the rest by business-cloud
 * number. currentDataRepeatedValidate rejects number or name clashes inside the batch, each
 * survivor is compared with stored groups of the same cloud, and updates that change strategy,
 * view or group control are checked against existing assistant data entries. Each stage reports
 * through addErrorMessage and passes only its survivors on, so later stages rely on collections
 * that earlier stages fill and clear.
 */
package kd.bd.assistant.plugin.basedata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

/**
 * @description 辅助资料——分类校验
 */

public class AssistantGroupValidator extends AbstractOperationServicePlugIn {

    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this class.
     */
    private static final String BOS_BD_OPP = "bos-bd-opplugin";
    private static final String ENTITY_ASSISTANT_GROUP = "bos_assistantdatagroup";
    /**
     * Dotted paths read the number and name of the referenced business cloud. The number is the
     * key used to group entities throughout the validator.
     */
    private static final String PROP_CLOUD_NUMBER = "fbizcloudid.number";
    private static final String PROP_CLOUD_NAME = "fbizcloudid.name";
    private static final String PROP_GROUP_CONTROL = "isgroupcontrol";
    private static final String PROP_CTRL_VIEW = "ctrlview";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("name");
        fieldKeys.add("number");
        fieldKeys.add("ctrlstrategy");
        fieldKeys.add("createorg");
        fieldKeys.add(PROP_CTRL_VIEW);
        fieldKeys.add(PROP_GROUP_CONTROL);
        fieldKeys.add(PROP_CLOUD_NUMBER);
        fieldKeys.add(PROP_CLOUD_NAME);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Only one validator is registered, so every check below runs inside a single validate
        // call.
        super.onAddValidators(e);
        e.addValidator(new AssistantGroupBaseValidator());
    }

    /**
     * Runs the staged checks on the operation's data entities. Each check adds an error to the
     * failing entity and drops it from the working collections, so a given entity normally gets
     * one kind of message.
     */
    private static class AssistantGroupBaseValidator extends AbstractValidator {

        @Override
        public void validate() {
            // 以业务云分类
            Map<String, List<ExtendedDataEntity>> cloudTypeMap = new HashMap<>(16);
            // preValidate fills cloudTypeMap with entities that passed the field and view checks.
            // It returns the query filter, or null when no org or view ids were collected. In that
            // case the map is also empty, so the return below covers the null filter.
            QFilter filter = this.preValidate(cloudTypeMap);
            if (cloudTypeMap.isEmpty()) {
                return;
            }
            // 当前事务数据编码重复性校验
            LinkedHashSet<ExtendedDataEntity> entities = this.currentDataRepeatedValidate(cloudTypeMap);
            // An empty set means every remaining entity clashed with another entity in the same
            // batch.
            if (entities.isEmpty()) {
                return;
            }

            String selectProperties = "id,number,name,createorg,createorg.name,fbizcloudid.number,fbizcloudid.name,ctrlview,isgroupcontrol,ctrlstrategy";
            // Reads stored groups in the surviving clouds whose number or name matches a saved
            // entity. Rows being updated match on their own number or name, so they come back too
            // and later serve as the before-image.
            DynamicObjectCollection collection = QueryServiceHelper.query(ENTITY_ASSISTANT_GROUP, selectProperties, new QFilter[]{filter});
            // Keys the stored rows by cloud number, the same key used for the saved entities.
            Map<String, List<DynamicObject>> groupAssistantGroupMap = collection.stream().collect(Collectors.groupingBy(e -> e.getString(PROP_CLOUD_NUMBER)));

            Map<ExtendedDataEntity, DynamicObject> curr2OriginalDataMap = new HashMap<>(entities.size());

            Iterator<ExtendedDataEntity> iterator = entities.iterator();
            while (iterator.hasNext()) {
                ExtendedDataEntity entity = iterator.next();
                // The set is consumed while it is walked and is not read again.
                iterator.remove();
                DynamicObject saveData = entity.getDataEntity();
                List<DynamicObject> dbTypeList = groupAssistantGroupMap.get(saveData.getString(PROP_CLOUD_NUMBER));
                // Entities with no stored row in their cloud that matches by number or name have
                // nothing to clash with and no before-image, so they skip the remaining checks.
                if (!CollectionUtils.isEmpty(dbTypeList)) {
                    // 本地校验
                    DynamicObject originalData = this.localValidate(entity, saveData, dbTypeList);
                    // A non-null result means an update that keeps its creator org but changes
                    // strategy or view, or turns on group control. Only these need the entry-table
                    // checks.
                    if (null != originalData) {
                        curr2OriginalDataMap.put(entity, originalData);
                    }
                }
            }

            // The entry-table checks run one database query for the whole map, so they are skipped
            // when the map is empty.
            if (!curr2OriginalDataMap.isEmpty()) {
                // 下级是否存在辅助资料明细
                this.hasAssistantValidate(curr2OriginalDataMap);
            }
        }

        /**
         * Runs the batch duplicate filter twice, first on number and then on name, with one shared
         * message map. An entity that fails both checks gets both texts joined into one error. The
         * result holds the entities kept by both passes, in first-seen order. cloudTypeMap
         * is cleared afterwards because the caller works only from the returned set.
         */
        private LinkedHashSet<ExtendedDataEntity> currentDataRepeatedValidate(Map<String, List<ExtendedDataEntity>> cloudTypeMap) {
            LinkedHashSet<ExtendedDataEntity> result = new LinkedHashSet<>(16);

            // Collects text per entity so each failing entity receives a single addErrorMessage
            // call.
            Map<ExtendedDataEntity, StringBuilder> errorMsg = new HashMap<>(16);

            /* 编码重复性校验 */
            List<ExtendedDataEntity> numberPassDataList = this.filterRepeatedData(cloudTypeMap, errorMsg, "number");
            result.addAll(numberPassDataList);

            /* 名称重复性校验 */
            List<ExtendedDataEntity> namePassDataList = this.filterRepeatedData(cloudTypeMap, errorMsg, "name");
            // Keeps only entities that neither pass refused.
            result.retainAll(namePassDataList);

            /* 添加错误提示 */
            if (!errorMsg.isEmpty()) {
                errorMsg.forEach((key, value) -> this.addErrorMessage(key, value.toString()));
                errorMsg.clear();
            }
            // The map's lists are no longer needed after both passes.
            cloudTypeMap.clear();
            return result;
        }

        /**
         * Within each cloud, groups entities by the given property and keeps the first entity of
         * every value. Every later entity with that value gets a message. Example: cloud C holds
         * three entities numbered A01, A01, B02. Group A01 keeps the first and records "A01：组织…"
         * for the second, and B02 is kept, so two entities are returned.
         */
        private List<ExtendedDataEntity> filterRepeatedData(Map<String, List<ExtendedDataEntity>> groupMapByCloud,
                                                            Map<ExtendedDataEntity, StringBuilder> errorMsg,
                                                            String prop) {
            List<ExtendedDataEntity> result = new ArrayList<>(10);
            for (List<ExtendedDataEntity> types : groupMapByCloud.values()) {
                // A cloud with a single entity cannot clash inside the batch.
                if (types.size() == 1) {
                    result.addAll(types);
                    continue;
                }

                // groupingBy rejects null keys. mustInputValidate has already refused entities
                // with an empty number or name, so every key here is non-null.
                Map<String, List<ExtendedDataEntity>> groupMapByProp = types.stream().collect(Collectors
                        .groupingBy(item -> item.getDataEntity().getString(prop)));
                for (Map.Entry<String, List<ExtendedDataEntity>> entry : groupMapByProp.entrySet()) {
                    List<ExtendedDataEntity> values = entry.getValue();
                    if (values.size() == 1) {
                        result.addAll(values);
                        continue;
                    }

                    // Picks the duplicate-number or duplicate-name message, whose placeholders are
                    // value, org name and cloud name.
                    String tip;
                    if ("number".equals(prop)) {
                        tip = ResManager.loadKDString("%1$s：组织”%2$s“在“%3$s”下存在相同编码的数据。",
                                "AssistantGroupValidator_0", BOS_BD_OPP);
                    } else {
                        tip = ResManager.loadKDString("%1$s：组织”%2$s“在“%3$s”下存在相同名称的数据。",
                                "AssistantGroupValidator_1", BOS_BD_OPP);
                    }

                    Iterator<ExtendedDataEntity> iterator = values.iterator();
                    // The kept entity's org and cloud names are used in the message for every
                    // duplicate of this value.
                    ExtendedDataEntity first = iterator.next();
                    result.add(first);
                    DynamicObject data = first.getDataEntity();
                    String orgName = data.getString("createorg.name");
                    String cloudName = data.getString(PROP_CLOUD_NAME);
                    String key = entry.getKey();
                    while (iterator.hasNext()) {
                        ExtendedDataEntity dataEntity = iterator.next();
                        // computeIfAbsent lets the name pass append to a message the number pass
                        // has already started for the same entity.
                        errorMsg.computeIfAbsent(dataEntity, v -> new StringBuilder())
                                .append(String.format(tip, key, orgName, cloudName));
                        // Removes the entity only from the grouping's own list, not from the cloud
                        // map's lists.
                        iterator.remove();
                    }
                }
            }
            return result;
        }

        /**
         * 提交校验预处理
         */
        private QFilter preValidate(Map<String, List<ExtendedDataEntity>> groupMapByCloud) {
            // Entities already failed by earlier validators are skipped here and in the loop
            // below.
            HashSet<Integer> errorDataIndexes = this.getValidateContext().getValidateResults().getErrorDataIndexs();
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            // Collects ids of entities loaded from the database, which are updates, so their
            // stored cloud and creator org can be compared with the edited values.
            List<Long> dataIds = Arrays.stream(dataEntities).filter(data -> !errorDataIndexes.contains(data.getDataEntityIndex())
                            && data.getDataEntity().getDataEntityState().getFromDatabase())
                    .mapToLong(value -> value.getDataEntity().getLong("id")).boxed().collect(Collectors.toList());

            /* 查询业务数据 */
            Map<Long, String> cloudMap = new HashMap<>(16);
            Map<Long, Long> groupOrgMap = new HashMap<>(16);
            QFilter[] filters = {new QFilter("id", "in", dataIds)};
            // cloudMap holds each stored fbizcloudid as a string, and groupOrgMap holds each
            // stored creator org, both keyed by group id.
            try (DataSet ds = ORM.create().queryDataSet(this.getClass().getName(),
                    ENTITY_ASSISTANT_GROUP, "id, fbizcloudid, createorg", filters)) {
                ds.forEach(row -> {
                    Long id = row.getLong("id");
                    cloudMap.put(id, row.getString("fbizcloudid"));
                    groupOrgMap.put(id, row.getLong("createorg"));
                });
            }

            // The operate_org option defaults to "0", which means no operating org is set.
            Long opOrg = Long.valueOf(this.getOption().getVariableValue("operate_org", "0"));
            QFilter[] orgFilters = {new QFilter("id", "=", opOrg)};
            // The org row is looked up only for a nonzero id. A null org turns off the creator-org
            // check below.
            DynamicObject org = 0L != opOrg ? QueryServiceHelper.queryOne("bos_org", "number", orgFilters) : null;
            /* 【组织】【视图】 */
            Set<Object> orgIds = new HashSet<>(16);
            Set<Object> viewIds = new HashSet<>(16);
            Set<String> disableCloudIds = this.getDisableCloudIds();

            for (ExtendedDataEntity dataEntity : dataEntities) {
                if (errorDataIndexes.contains(dataEntity.getDataEntityIndex())) {
                    continue;
                }
                DynamicObject currData = dataEntity.getDataEntity();
                Long pk = (Long) currData.getPkValue();

                // An update from an operating org other than the stored creator is rejected.
                // Example: stored createorg 100 and operate_org 200 give the "not the creating
                // org" error with the operating org's number.
                if (currData.getDataEntityState().getFromDatabase() &&
                        null != org && !Objects.equals(opOrg, groupOrgMap.get(pk))) {
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s：不是辅助资料类别的创建组织，不能修改辅助资料类别信息。",
                            "AssistantGroupValidator_17", BOS_BD_OPP), org.getString("number")));
                    continue;
                }
                /* 数据是否来自数据库, 修改业务云分类提示, 因后继校验依赖业务云, 就不对后继校验进行处理了 */
                if (this.isModifyBizCloudInfo(dataEntity, cloudMap) || !this.mustInputValidate(dataEntity)) {
                    continue;
                }
                /* 业务云分类 */
                if (this.isDisableCloud(disableCloudIds, dataEntity)) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("“业务云”不可用，请检查。",
                            "AssistantGroupValidator_18", BOS_BD_OPP));
                    continue;
                }

                DynamicObject obj = dataEntity.getDataEntity();
                // Collects creator org and view ids so one structure query can serve the whole
                // batch.
                orgIds.add(obj.getDynamicObject("createorg").getPkValue());
                viewIds.add(obj.getDynamicObject(PROP_CTRL_VIEW).getPkValue());
                // The cloud number is non-empty here because mustInputValidate checked it.
                groupMapByCloud.computeIfAbsent(obj.getString(PROP_CLOUD_NUMBER), v -> new ArrayList<>(10)).add(dataEntity);
            }
            /* 业务校验 */
            return this.businessValidate(groupMapByCloud, orgIds, viewIds);
        }

        /**
         * Returns true, after adding an error, when an update's cloud differs from the stored one.
         * New records always return false. The current reference's primary key is read as a String
         * and compared with the stored string. A missing cloud reference is compared as null, so
         * it differs from any stored value.
         */
        private boolean isModifyBizCloudInfo(ExtendedDataEntity dataEntity, Map<Long, String> cloudMap) {
            DynamicObject currData = dataEntity.getDataEntity();
            if (!currData.getDataEntityState().getFromDatabase()) {
                return false;
            }

            DynamicObject cloud = currData.getDynamicObject("fbizcloudid");
            String cloudId = null;
            if (null != cloud) {
                cloudId = (String) cloud.getPkValue();
            }
            Long pk = (Long) currData.getPkValue();

            if (!Objects.equals(cloudMap.get(pk), cloudId)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("不能直接修改”业务云“。",
                        "AssistantGroupValidator_16", BOS_BD_OPP));
                return true;
            }
            return false;
        }

        /**
         * Accepts the cloud either as a loaded object, compared by its primary key as a string, or
         * as a raw id string. Any other value counts as enabled.
         */
        private boolean isDisableCloud(Set<String> disableClouds, ExtendedDataEntity dataEntity) {
            DynamicObject obj = dataEntity.getDataEntity();
            Object cloud = obj.get("fbizcloudid");
            if (cloud instanceof DynamicObject) {
                return disableClouds.contains(String.valueOf(((DynamicObject) cloud).getPkValue()));
            } else if (cloud instanceof String) {
                return disableClouds.contains(cloud);
            }
            return false;
        }

        /**
         * Checks the required fields in a fixed order and stops at the first failure. An entity
         * therefore gets at most one missing-field message, and a false return tells the caller to
         * skip it.
         */
        private boolean mustInputValidate(ExtendedDataEntity dataEntity) {
            DynamicObject obj = dataEntity.getDataEntity();

            String cloudNumber = obj.getString(PROP_CLOUD_NUMBER);
            if (StringUtils.isEmpty(cloudNumber)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("”业务云“不存在，请检查。",
                        "AssistantGroupValidator_2", BOS_BD_OPP));
                return false;
            }

            String number = obj.getString("number");
            if (StringUtils.isEmpty(number)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("”编码“为空，请检查。",
                        "AssistantGroupValidator_3", BOS_BD_OPP));
                return false;
            }

            String name = obj.getString("name");
            if (StringUtils.isEmpty(name)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("”名称“为空，请检查。",
                        "AssistantGroupValidator_4", BOS_BD_OPP));
                return false;
            }

            if (StringUtils.isEmpty(obj.getString("ctrlstrategy"))) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("”辅助资料管控策略“为空，请检查。",
                        "AssistantGroupValidator_5", BOS_BD_OPP));
                return false;
            }

            DynamicObject ctrlView = obj.getDynamicObject(PROP_CTRL_VIEW);
            if (StringUtils.isBlank(ctrlView)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("”控制视图“不存在，请检查。",
                        "AssistantGroupValidator_6", BOS_BD_OPP));
                return false;
            }

            DynamicObject createOrg = obj.getDynamicObject("createorg");
            if (StringUtils.isBlank(createOrg)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("”创建组织“不存在，请检查。",
                        "AssistantGroupValidator_7", BOS_BD_OPP));
                return false;
            }
            return true;
        }

        /**
         * Checks each grouped entity against its control view in this order: creator org inside
         * the view, that org not disabled or frozen, group control only at the view's root org,
         * and group control not combined with strategy "7". Failing entities are removed from
         * their cloud list, and emptied clouds leave the map. The filter is built only from what
         * remains.
         */
        private QFilter businessValidate(Map<String, List<ExtendedDataEntity>> groupMapByCloud, Set<Object> orgIds,
                                         Set<Object> viewIds) {
            // No ids means no entity reached this point, and the caller returns before using the
            // null filter.
            if (orgIds.isEmpty() || viewIds.isEmpty()) {
                return null;
            }
            Map<Long, View> viewMap = View.getView(orgIds, viewIds);
            Set<String> groupNumberSet = new HashSet<>(16);
            Set<String> groupNameSet = new HashSet<>(16);
            Iterator<Map.Entry<String, List<ExtendedDataEntity>>> iterator = groupMapByCloud.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<ExtendedDataEntity>> entry = iterator.next();
                List<ExtendedDataEntity> values = entry.getValue();
                Iterator<ExtendedDataEntity> it = values.iterator();
                while (it.hasNext()) {
                    ExtendedDataEntity next = it.next();
                    DynamicObject data = next.getDataEntity();
                    DynamicObject viewData = data.getDynamicObject(PROP_CTRL_VIEW);
                    Long viewId = (Long) viewData.getPkValue();
                    View view = viewMap.get(viewId);
                    DynamicObject org = data.getDynamicObject("createorg");
                    Long orgId = (Long) org.getPkValue();
                    // view is null when no structure row links any batch creator org to this view.
                    if (null == view || !view.orgIds.contains(orgId)) {
                        // 创建组织不在控制视图内
                        this.addErrorMessage(next, ResManager.loadKDString(
                                "创建组织不在控制视图内，保存失败。",
                                "AssistantGroupValidator_8", BOS_BD_OPP));
                        // Removing through the iterator shrinks the lists in groupMapByCloud,
                        // which later stages read.
                        it.remove();
                        continue;
                    }
                    if (view.disableOrgIds.contains(orgId)) {
                        // 创建组织已经被禁用或者封存
                        this.addErrorMessage(next, ResManager.loadKDString(
                                "创建组织已经被禁用或者封存，保存失败。",
                                "AssistantGroupValidator_15", BOS_BD_OPP));
                        it.remove();
                        continue;
                    }

                    boolean isGroupCtrl = data.getBoolean(PROP_GROUP_CONTROL);
                    // Example: view 10 has root org 1. An entity created by org 2 with group
                    // control on fails, and the same entity created by org 1 passes.
                    boolean notRootOrg = isGroupCtrl && (null == view.rootOrgId || !view.rootOrgId.equals(orgId));
                    if (notRootOrg) {
                        // 只有视图根组织才可以开启集团管控
                        this.addErrorMessage(next, ResManager.loadKDString("只有视图根组织才可以开启集团管控。",
                                "AssistantGroupValidator_9", BOS_BD_OPP));
                        it.remove();
                        continue;
                    }
                    // 控制策略不能为私有
                    if (isGroupCtrl && "7".equals(data.getString("ctrlstrategy"))) {
                        this.addErrorMessage(next, ResManager.loadKDString("控制策略为私有的类别，不可以开启集团管控。",
                                "AssistantGroupValidator_10", BOS_BD_OPP));
                        it.remove();
                        continue;
                    }
                    groupNumberSet.add(data.getString("number"));
                    groupNameSet.add(data.getString("name"));
                }
                // A cloud whose entities all failed is dropped so its number stays out of the
                // filter.
                if (values.isEmpty()) {
                    iterator.remove();
                }
            }

            // Example: survivors with number A01 and name Color in cloud C1 give "cloud number in
            // [C1] and (number in [A01] or name in [Color])".
            QFilter filter = new QFilter("number", "in", groupNumberSet);
            filter.or(new QFilter("name", "in", groupNameSet));
            return new QFilter(PROP_CLOUD_NUMBER, "in", new ArrayList<>(groupMapByCloud.keySet())).and(filter);
        }

        /**
         * 辅助资料类别校验：编码、名称重复性校验
         */
        private boolean dataRepeatedValidate(ExtendedDataEntity entity, DynamicObject saveData, DynamicObject dbData) {
            // Number and name clashes with one stored row are joined into a single message. The
            // message uses the stored row's org and cloud names, and a true return means the
            // entity has been rejected.
            StringBuilder err = new StringBuilder();
            String createOrgName = dbData.getString("createorg.name");
            String cloudName = dbData.getString(PROP_CLOUD_NAME);

            // 编码重复性校验
            String sourceNumber = saveData.getString("number");
            String targetNumber = dbData.getString("number");
            // sourceNumber is non-null because mustInputValidate refused empty numbers.
            if (sourceNumber.equals(targetNumber)) {
                err.append(String.format(ResManager.loadKDString("%1$s：组织”%2$s“在“%3$s”下存在相同编码的数据。",
                        "AssistantGroupValidator_0", BOS_BD_OPP), targetNumber, createOrgName, cloudName));
            }

            // 名称重复性校验
            String sourceName = saveData.getString("name");
            String targetName = dbData.getString("name");
            if (sourceName.equals(targetName)) {
                err.append(String.format(ResManager.loadKDString("%1$s：组织”%2$s“在“%3$s”下存在相同名称的数据。",
                        "AssistantGroupValidator_1", BOS_BD_OPP), targetName, createOrgName, cloudName));
            }

            if (StringUtils.isNotBlank(err.toString())) {
                this.addErrorMessage(entity, err.toString());
                return true;
            }
            return false;
        }

        /**
         * 下级是否存在辅助资料明细
         */
        private void hasAssistantValidate(Map<ExtendedDataEntity, DynamicObject> curr2OriginalDataMap) {
            // Ids of the affected groups that already have at least one entry row.
            Set<Long> groupIds = this.getExistAssistantGroupIds(curr2OriginalDataMap);

            List<ExtendedDataEntity> nextFilterDataList = new ArrayList<>(groupIds.size());
            Iterator<Map.Entry<ExtendedDataEntity, DynamicObject>> it = curr2OriginalDataMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<ExtendedDataEntity, DynamicObject> entry = it.next();
                // The map is consumed as it is walked and is not used afterwards.
                it.remove();
                ExtendedDataEntity dataEntity = entry.getKey();
                DynamicObject currData = dataEntity.getDataEntity();
                String number = currData.getString("number");
                DynamicObject originalData = entry.getValue();
                Long groupId = originalData.getLong("id");
                boolean hasAssistantData = groupIds.contains(groupId);
                // A strategy change is reported before a view change, and continue keeps each
                // entity to one message. All three checks apply only when the group already has
                // entries.
                if (hasAssistantData && this.isUpdateStrategy(currData, originalData)) {
                    //"%s分类下有辅助资料明细，不能变更控制策略"
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString(
                            "“%s”分类下有辅助资料明细，不能变更控制策略。",
                            "AssistantGroupValidator_12", BOS_BD_OPP), number));
                    continue;
                }
                if (hasAssistantData && this.isUpdateView(currData, originalData)) {
                    // "%s分类下有辅助资料明细，不能变更控制视图"
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("“%s”分类下有辅助资料明细，不能变更控制视图。",
                            "AssistantGroupValidator_13", BOS_BD_OPP), number));
                    continue;
                }
                // Turning on group control for a group with entries is decided later, from who
                // created those entries.
                if (hasAssistantData && this.isSetGroupCtrl(currData, originalData)) {
                    nextFilterDataList.add(dataEntity);
                }
            }

            if (!nextFilterDataList.isEmpty()) {
                this.setGroupCtrlValidate(nextFilterDataList);
            }
        }

        /**
         * Returns the distinct group ids found in the entry table. GROUP BY collapses many entries
         * of one group into one row. The caller passes only a non-empty map, so the IN list is
         * never empty.
         */
        private Set<Long> getExistAssistantGroupIds(Map<ExtendedDataEntity, DynamicObject> curr2OriginalDataMap) {
            List<Long> groupIds = new ArrayList<>(curr2OriginalDataMap.size());
            curr2OriginalDataMap.values().forEach(e -> groupIds.add(e.getLong("id")));

            SqlBuilder builder = new SqlBuilder();
            builder.append("select fgroupid from t_bas_assistantdataentry where")
                    .appendIn("fgroupid", groupIds.toArray())
                    .append("group by fgroupid");
            Set<Long> result = new HashSet<>(groupIds.size());
            try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.basedata, builder)) {
                ds.forEach(row -> result.add(row.getLong("fgroupid")));
            }
            return result;
        }

        /**
         * 本地校验：本地校验可以获得保存的是新增还是修改
         */
        private DynamicObject localValidate(ExtendedDataEntity entity, DynamicObject saveData,
                                            List<DynamicObject> dbTypeList) {
            // Walks the stored rows of the same cloud. The row whose id equals the saved primary
            // key is the before-image, and any other row sharing the number or name is a clash
            // that stops the walk. The before-image is returned only for updates that keep the
            // creator org and change strategy or view, or turn on group control.
            Object pkValue = saveData.getPkValue();
            DynamicObject originalData = null;
            boolean needVerifyAttribute = true;
            for (DynamicObject dbData : dbTypeList) {
                // Compares the primary key object with the row's Long id through equals, so both
                // must be Long values to match.
                if (pkValue.equals(dbData.getLong("id"))) {
                    originalData = dbData;
                    continue;
                }
                if (this.dataRepeatedValidate(entity, saveData, dbData)) {
                    needVerifyAttribute = false;
                    break;
                }
            }

            // New records have no before-image, and clashing records are already rejected, so both
            // return null.
            if (!needVerifyAttribute || null == originalData) {
                return null;
            }

            DynamicObject currOrg = saveData.getDynamicObject("createorg");
            // The stored row holds the creator org as a plain id, so it is compared with the
            // current reference's primary key.
            if (!Objects.equals(currOrg.getPkValue(), originalData.get("createorg"))) {
                this.addErrorMessage(entity, ResManager.loadKDString(
                        "不能直接修改辅助资料分类的创建组织，请在列表界面通过“管理权转让”变更。",
                        "AssistantGroupValidator_11", BOS_BD_OPP));
                return null;
            }

            /* 前后校验 */
            boolean updateStrategy = this.isUpdateStrategy(saveData, originalData);
            boolean setGroupCtrl = this.isSetGroupCtrl(saveData, originalData);
            boolean updateView = this.isUpdateView(saveData, originalData);
            // Any of the three changes needs the entry-table checks, and otherwise the update
            // needs no further check.
            if (updateStrategy || setGroupCtrl || updateView) {
                return originalData;
            }
            return null;
        }

        private boolean isUpdateStrategy(DynamicObject currData, DynamicObject originalData) {
            // Objects.equals makes a missing strategy on either side compare without an exception.
            return !Objects.equals(currData.getString("ctrlstrategy"), originalData.getString("ctrlstrategy"));
        }

        /**
         * True only when group control is on now and its stored value differs. Example: stored
         * false and now true gives true, stored true and now true gives false, and turning it off
         * gives false.
         */
        private boolean isSetGroupCtrl(DynamicObject currData, DynamicObject originalData) {
            boolean groupCtrl = currData.getBoolean(PROP_GROUP_CONTROL);
            return groupCtrl && !Objects.equals(currData.getString(PROP_GROUP_CONTROL), originalData.getString(PROP_GROUP_CONTROL));
        }

        private boolean isUpdateView(DynamicObject currData, DynamicObject originalData) {
            DynamicObject currView = currData.getDynamicObject(PROP_CTRL_VIEW);
            // currView is non-null because mustInputValidate required a control view.
            return !Objects.equals(currView.getPkValue(), originalData.get(PROP_CTRL_VIEW));
        }


        /**
         * Collects the distinct creator orgs of each group's entry rows. Group control is refused
         * when the entries come from more than one org, or from a single org other than the
         * group's creator. Example: creator 100 with entries from {100} passes, while {100, 200}
         * or {200} fails.
         */
        private void setGroupCtrlValidate(List<ExtendedDataEntity> entities) {
            List<Long> groupIds = new ArrayList<>(entities.size());
            entities.forEach(e -> groupIds.add(e.getDataEntity().getLong("id")));

            SqlBuilder builder = new SqlBuilder();
            builder.append("select fgroupid, fcreateorgid from t_bas_assistantdataentry where")
                    .appendIn("fgroupid", groupIds.toArray())
                    .append("group by fgroupid, fcreateorgid");
            Map<Long, Set<Long>> groupOrgMap = new HashMap<>(groupIds.size());
            try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.basedata, builder)) {
                ds.forEach(e -> groupOrgMap.computeIfAbsent(e.getLong("fgroupid"), v -> new HashSet<>(16))
                        .add(e.getLong("fcreateorgid")));
            }

            for (ExtendedDataEntity entity : entities) {
                DynamicObject currData = entity.getDataEntity();
                Long groupId = (Long) currData.getPkValue();
                Set<Long> createOrgIds = groupOrgMap.get(groupId);
                // A group with no entry rows is allowed to turn on group control.
                if (CollectionUtils.isEmpty(createOrgIds)) {
                    continue;
                }
                Long createOrgId = (Long) currData.getDynamicObject("createorg").getPkValue();
                boolean disableSetGroupCtrl = createOrgIds.size() > 1 ||
                        (createOrgIds.size() == 1 && !createOrgIds.contains(createOrgId));
                if (disableSetGroupCtrl) {
                    String number = currData.getString("number");
                    // "“%s”分类下有非集团创建的辅助资料明细，不能设置集团管控。"
                    this.addErrorMessage(entity, String.format(ResManager.loadKDString(
                            "“%s”分类下有非集团创建的辅助资料明细，不能设置集团管控。",
                            "AssistantGroupValidator_14", BOS_BD_OPP), number));
                }
            }
        }

        /**
         * Merges the run-mode cloud blacklist keys with the managed disabled cloud ids. The result
         * is a set of strings that isDisableCloud matches against.
         */
        private Set<String> getDisableCloudIds() {
            Set<String> cloudIds = new HashSet<>(16);
            Map<String, String> cloudBlackMap = RunModeServiceHelper.getCloudBlacklist();
            if (!CollectionUtils.isEmpty(cloudBlackMap)) {
                cloudIds.addAll(cloudBlackMap.keySet());
            }
            Set<String> disabledCloudIds = ManageServiceHelper.getDisabledCloudIds();
            if (!CollectionUtils.isEmpty(disabledCloudIds)) {
                cloudIds.addAll(disabledCloudIds);
            }

            return cloudIds;
        }
    }

    /**
     * Holds, for one control view, the batch creator orgs found in its structure, the root org
     * among them, and those that are disabled or frozen.
     */
    private static class View {

        private Long viewId;
        /**
         * Set from a structure row with no parent. It stays null when the view's root org is not
         * one of the queried orgs.
         */
        private Long rootOrgId;
        private Set<Long> orgIds = new HashSet<>(16);
        /**
         * Orgs whose structure row is frozen or whose org is not enabled.
         */
        private Set<Long> disableOrgIds = new HashSet<>(1);

        private View(Long viewId) {
            this.viewId = viewId;
        }

        /**
         * Builds View objects from bos_org_structure rows limited to the given views and orgs.
         * Each view's org set therefore holds only batch creator orgs, not the whole view.
         */
        private static Map<Long, View> getView(Set<Object> orgIds, Set<Object> viewIds) {
            QFilter[] filters = {new QFilter("view", "in", viewIds), new QFilter("org", "in", orgIds)};
            Map<Long, View> viewMap = new HashMap<>(16);
            try (DataSet ds = ORM.create().queryDataSet(View.class.getName(), "bos_org_structure",
                    "view, parent, org, org.enable, isfreeze", filters)) {
                for (Row row : ds) {
                    Long viewId = row.getLong("view");
                    View view = viewMap.computeIfAbsent(viewId, v -> new View(viewId));
                    Long orgId = row.getLong("org");
                    view.orgIds.add(orgId);
                    Long parentId = row.getLong("parent");
                    // A null or zero parent marks the view's root org.
                    if (null == parentId || 0L == parentId) {
                        view.rootOrgId = orgId;
                    }

                    // Frozen and disabled orgs still count as members, which lets the caller
                    // report them with their own message.
                    if (row.getBoolean("isfreeze") || !row.getBoolean("org.enable")) {
                        view.disableOrgIds.add(orgId);
                    }
                }
            }
            return viewMap;
        }
    }
}
