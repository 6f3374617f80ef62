// Stand-in for the host platform: the base of a validator, given the records of an operation.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private String entityKey;

    private ExtendedDataEntity[] dataEntities;

    private OperateOption option;

    private ValidateContext validateContext;

    public void initialize(String entityKey, ExtendedDataEntity[] dataEntities, OperateOption option,
                           ValidateContext validateContext) {
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
        this.option = option;
        this.validateContext = validateContext;
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateContext.getValidateResults().addMessage(dataEntity.getDataEntityIndex(), message);
    }
}
