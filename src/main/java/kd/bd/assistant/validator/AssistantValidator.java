/*
 * Base of the delete and disable validators of assistant data records. validate collects the
 * operation's records by id into dataMap, their stored children into parentChildrenMap, and puts
 * each record whose creator org the signed-in user holds no getPermId() permission for into
 * failedDetails. The subclasses add their own rule and report every failedDetails entry.
 */
package kd.bd.assistant.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 辅助资料校验器基类
 */
public abstract class AssistantValidator extends AbstractValidator {

    /**
     * 本次操作的数据，按Id
     */
    protected Map<Long, ExtendedDataEntity> dataMap = new HashMap<>(16);

    /**
     * 本次操作数据的下级资料（id、parent、enable），按上级Id
     */
    protected Map<Long, List<DynamicObject>> parentChildrenMap = new HashMap<>(16);

    /**
     * 校验失败的记录Id及其错误信息
     */
    protected Map<Long, String> failedDetails = new HashMap<>(16);

    /**
     * 操作的权限项
     */
    protected abstract String getPermId();

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            dataMap.put(dataEntity.getDataEntity().getLong("id"), dataEntity);
        }

        QFilter[] filters = {new QFilter("parent", "in", dataMap.keySet())};
        for (DynamicObject child : QueryServiceHelper.query(getEntityKey(), "id, parent, enable", filters)) {
            parentChildrenMap.computeIfAbsent(child.getLong("parent"), v -> new ArrayList<>(16)).add(child);
        }

        // 创建组织的操作权限
        long userId = RequestContext.get().getCurrUserId();
        for (Map.Entry<Long, ExtendedDataEntity> entry : dataMap.entrySet()) {
            long createOrgId = entry.getValue().getDataEntity().getLong("createorg.id");
            if (!PermissionServiceHelper.checkPermission(userId, createOrgId, getEntityKey(), getPermId())) {
                failedDetails.put(entry.getKey(), ResManager.loadKDString("没有该资料创建组织的操作权限。",
                        "AssistantValidator_0", "bos-bd-opplugin"));
            }
        }
    }
}
