// Stand-in for the host platform: the error messages of an operation by record index.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ValidateResults {

    private final Map<Integer, List<String>> messages = new TreeMap<>();

    public HashSet<Integer> getErrorDataIndexs() {
        return new HashSet<>(messages.keySet());
    }

    public void addMessage(int dataEntityIndex, String message) {
        messages.computeIfAbsent(dataEntityIndex, v -> new ArrayList<>()).add(message);
    }

    public List<String> getMessages(int dataEntityIndex) {
        return messages.get(dataEntityIndex);
    }
}
