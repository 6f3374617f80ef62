/*
 * Validates a delete operation on hierarchical records and rejects any node whose children are not
 * all being deleted in the same batch. AssistantDeleteOpPlugin loads the parent, createorg and
 * isleaf fields and registers AssistantDeleteValidator. The validator first runs the base
 * AssistantValidator checks. It then works over the inherited dataMap, parentChildrenMap and
 * failedDetails: it finds failing non-leaf records and marks each one's selected ancestors through
 * recursionParents. Finally it turns every failedDetails entry into an error on the matching
 * record.
 */
package kd.bd.assistant.plugin.basedata;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bd.assistant.validator.AssistantValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.orm.util.CollectionUtils;

/**
 * 辅助资料删除操作插件
 */
public class AssistantDeleteOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * The validator reads isleaf and the parent id, so these fields must be requested here to be
     * present on the loaded records.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 需要父级用作逻辑校验
        e.getFieldKeys().add("parent");

        // 创建组织
        e.getFieldKeys().add("createorg");

        // 是否叶子节点
        e.getFieldKeys().add("isleaf");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new AssistantDeleteValidator());
    }

    private static class AssistantDeleteValidator extends AssistantValidator {

        private static final String SYSTEM = "bos-bd-opplugin";

        private static final String PROP_PARENT_ID = "parent.id";

        private static final String PROP_IS_LEAF = "isleaf";

        @Override
        public void validate() {
            super.validate();

            // This runs before the empty-batch check, so the ignorerefentityids option is extended
            // even when there is nothing to validate.
            ignoreRef();

            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            if (dataEntities == null || dataEntities.length == 0) {
                return;
            }

            /*
             * 规则：存在下级不能删除。
             * 非叶子节点的下级若未全部包含在本次删除的记录中，则本级及其已选上级校验失败。
             */
            for (Map.Entry<Long, ExtendedDataEntity> entry : dataMap.entrySet()) {
                Long dataId = entry.getKey();
                DynamicObject obj = entry.getValue().getDataEntity();
                // A leaf cannot fail by itself. Its upward walk with childFail false marks nothing
                // until it meets a record already in failedDetails, and from there each selected
                // ancestor above that record is marked.
                if (obj.getBoolean(PROP_IS_LEAF)) {
                    recursionParents(dataId, false);
                    continue;
                }

                // A non-leaf record fails only when some child id is missing from the batch. For
                // example, deleting B with children C and D while only D is selected marks B and
                // every selected ancestor of B.
                List<DynamicObject> children = parentChildrenMap.get(dataId);
                if (CollectionUtils.isEmpty(children)) {
                    continue;
                }

                Set<Long> childIds = children.stream()
                        .map(v -> v.getLong("id")).collect(Collectors.toSet());
                if (!dataMap.keySet().containsAll(childIds)) {
                    recursionParents(dataId, true);
                }
            }

            // 将校验失败的记录标记错误信息
            for (Map.Entry<Long, String> failedDetail : failedDetails.entrySet()) {
                Long failedDataId = failedDetail.getKey();
                addErrorMessage(dataMap.get(failedDataId), failedDetail.getValue());
            }
        }

        /**
         * 递归上级节点
         *
         * @param dataId 记录Id
         * @param childFail 是否下级加入failedDetails
         */
        private void recursionParents(Long dataId, boolean childFail) {
            // Callers always pass an id taken from dataMap. Recursion stops at the first ancestor
            // not in the batch, so only selected ancestors get an error.
            ExtendedDataEntity dataEntity = dataMap.get(dataId);
            DynamicObject obj = dataEntity.getDataEntity();

            long parentId = obj.getLong(PROP_PARENT_ID);
            if (childFail) {
                // 下级加入失败，则本级加入
                String msg = ResManager.loadKDString("存在下级资料不能删除。", "AssistantDeleteValidator_0", SYSTEM);
                failedDetails.put(dataId, msg);
            } else {
                // 如果还没查过或者本级已失败
                if (!dataMap.containsKey(dataId)) {
                    // 下级池中不在，则本级加入
                    childFail = true;
                } else if (failedDetails.containsKey(dataId)) {
                    childFail = true;
                }
            }

            if (dataMap.containsKey(parentId)) {
                recursionParents(parentId, childFail);
            }
        }

        /**
         * Adds bos_assistantdata_query to the ignorerefentityids option variable. A blank value
         * becomes just that entry, "a," becomes "a,bos_assistantdata_query", and "a" is joined
         * with a comma to the same result. An existing entry is not checked, so repeated calls
         * append it again.
         */
        private void ignoreRef() {
            String value = getOption().getVariableValue("ignorerefentityids", "");
            String ignoreRef = "bos_assistantdata_query";
            if (StringUtils.isBlank(value)) {
                getOption().setVariableValue("ignorerefentityids", ignoreRef);
            } else {
                String separator = ",";
                if (value.endsWith(separator)) {
                    getOption().setVariableValue("ignorerefentityids", value + ignoreRef);
                } else {
                    getOption().setVariableValue("ignorerefentityids", String.join(separator, value, ignoreRef));
                }
            }
        }

        /**
         * Supplies a fixed permission id to the AssistantValidator hook.
         */
        @Override
        protected String getPermId() {
            return "4715e1f1000000ac";
        }
    }
}
