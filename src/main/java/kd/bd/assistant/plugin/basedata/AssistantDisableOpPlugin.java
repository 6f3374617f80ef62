/*
 * Validates a disable operation on hierarchical records and rejects any node that still has an
 * enabled child outside the batch. AssistantDisableOpPlugin loads parent, createorg and isleaf and
 * registers AssistantDisableValidator. The validator runs the base AssistantValidator checks, then
 * uses the inherited dataMap, parentChildrenMap and failedDetails. Failing records are marked
 * through recursionParents, which also marks every selected ancestor. Each failedDetails entry is
 * finally reported as an error on its record.
 */
package kd.bd.assistant.plugin.basedata;

import java.util.List;
import java.util.Map;

import kd.bd.assistant.validator.AssistantValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.util.CollectionUtils;

/**
 * 辅助资料禁用操作插件
 */
public class AssistantDisableOpPlugin extends AbstractOperationServicePlugIn {

    private static final String ASSISTANT_DATA_ENTITYID = "bos_assistantdata_detail";

    private static final String PROP_ENABLE = "enable";

    private static final String PROP_MODIFY_TIME = "modifytime";

    private static final String PROP_MODIFIER = "modifier";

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
        e.addValidator(new AssistantDisableValidator());
    }

    private static class AssistantDisableValidator extends AssistantValidator {

        private static final String SYSTEM = "bos-bd-opplugin";

        private static final String PROP_PARENT_ID = "parent.id";

        private static final String PROP_IS_LEAF = "isleaf";

        @Override
        public void validate() {
            super.validate();

            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            if (dataEntities == null || dataEntities.length == 0) {
                return;
            }

            /*
             * 规则：存在启用的下级不能禁用。
             * 非叶子节点存在未包含在本次禁用记录中且仍启用的下级时，本级及其已选上级校验失败。
             */
            for (Map.Entry<Long, ExtendedDataEntity> entry : dataMap.entrySet()) {
                Long dataId = entry.getKey();
                DynamicObject obj = entry.getValue().getDataEntity();
                // Leaf records cannot fail here. Their upward walk only marks selected ancestors
                // above a record that has already failed.
                if (obj.getBoolean(PROP_IS_LEAF)) {
                    recursionParents(dataId, false);
                    continue;
                }

                List<DynamicObject> children = parentChildrenMap.get(dataId);
                if (CollectionUtils.isEmpty(children)) {
                    continue;
                }
                // Each unselected enabled child triggers its own call, but failedDetails is keyed
                // by id, so B with two such children still gets one error. A disabled unselected
                // child is ignored, so B with only a disabled child C passes.
                for (DynamicObject child : children) {
                    long childId = child.getLong("id");
                    boolean childEnable = child.getBoolean(PROP_ENABLE);
                    if (!dataMap.containsKey(childId) && childEnable) {
                        recursionParents(dataId, true);
                    }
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
            // The id always comes from dataMap, and recursion follows parent.id only while the
            // parent is in the batch, so the chain ends at the first unselected ancestor.
            ExtendedDataEntity dataEntity = dataMap.get(dataId);
            DynamicObject obj = dataEntity.getDataEntity();

            long parentId = obj.getLong(PROP_PARENT_ID);
            // Once true, childFail stays true for the rest of the walk, so every selected ancestor
            // receives the same message.
            if (childFail) {
                // 下级加入失败，则本级加入
                String msg = ResManager.loadKDString("存在下级资料不能禁用。", "AssistantDisableValidator_0", SYSTEM);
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
         * Supplies a fixed permission id to the AssistantValidator hook.
         */
        @Override
        protected String getPermId() {
            return "47160c2b000000ac";
        }
    }
}
