// Stand-in for the host platform: the option of an operation, its variables by name.
package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new LinkedHashMap<>();

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public Map<String, String> getVariables() {
        return variables;
    }
}
