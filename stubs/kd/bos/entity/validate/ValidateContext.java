// Stand-in for the host platform: what the validators of one operation share.
package kd.bos.entity.validate;

public class ValidateContext {

    private final ValidateResults validateResults = new ValidateResults();

    public ValidateResults getValidateResults() {
        return validateResults;
    }
}
