/*
 * Stand-in for the host platform: the program's start. It runs one operation as the host does
 * when a user runs it, on a new in-memory database, and writes nothing: storing or removing the
 * records is the platform's own work.
 * Usage: <plug-in class> <entity> <data.sql> [--name=value]... <record>...
 * --user=N signs in user N; every other --name=value is an option variable. A record is the id of
 * a stored record, or for a save field=value,field=value... (a reference field takes the
 * referenced id; true and false are booleans), an update where its id is stored.
 * Prints one line per record, "<id>: ok" or "<id>: <its messages>", then the option's variables.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.OperateOption;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.orm.ORM;

public final class OperationRunner {

    private OperationRunner() {
    }

    public static void main(String[] args) throws Exception {
        run(args).forEach(System.out::println);
    }

    public static List<String> run(String... args) throws Exception {
        AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(args[0])
                .getDeclaredConstructor().newInstance();
        String entity = args[1];
        DB.start(args[2]);
        RequestContext.get().setCurrUserId(0L);
        OperateOption option = new OperateOption();
        List<String> records = new ArrayList<>();
        for (String arg : Arrays.asList(args).subList(3, args.length)) {
            if (!arg.startsWith("--")) {
                records.add(arg);
                continue;
            }
            String[] pair = arg.substring(2).split("=", 2);
            if ("user".equals(pair[0])) {
                RequestContext.get().setCurrUserId(Long.parseLong(pair[1]));
            } else {
                option.setVariableValue(pair[0], pair[1]);
            }
        }

        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugIn.onPreparePropertys(prepare);
        Set<String> fields = new LinkedHashSet<>(List.of("id"));
        prepare.getFieldKeys().forEach(key -> fields.add(key.split("\\.")[0]));
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[records.size()];
        for (int i = 0; i < dataEntities.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(record(entity, String.join(", ", fields), records.get(i)), i);
        }

        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        plugIn.onAddValidators(addValidators);
        ValidateContext context = new ValidateContext();
        for (AbstractValidator validator : addValidators.getValidators()) {
            validator.initialize(entity, dataEntities, option, context);
            validator.validate();
        }

        List<String> lines = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            List<String> messages = context.getValidateResults().getMessages(dataEntity.getDataEntityIndex());
            lines.add(dataEntity.getDataEntity().getPkValue() + ": " + (messages == null ? "ok" : String.join(" ", messages)));
        }
        option.getVariables().forEach((name, value) -> lines.add(name + "=" + value));
        return lines;
    }

    /**
     * A stored record by its id, or a record as the form hands it: the stored one with the given
     * fields set for an update, else a new one.
     */
    private static DynamicObject record(String entity, String fields, String record) {
        boolean form = record.contains("=");
        Map<String, String> given = new LinkedHashMap<>();
        for (String pair : form ? record.split(",") : new String[0]) {
            String[] field = pair.split("=", 2);
            given.put(field[0], field[1]);
        }
        String id = form ? given.get("id") : record;
        DynamicObject data = load(entity, fields, Long.valueOf(id), true);
        if (data == null && !form) {
            throw new IllegalArgumentException("No record " + id + " in " + entity);
        }
        if (data == null) {
            data = new DynamicObject(Map.of());
        } else {
            data.getDataEntityState().setFromDatabase(true);
        }
        for (Map.Entry<String, String> field : given.entrySet()) {
            data.set(field.getKey(), value(entity, field.getKey(), field.getValue()));
        }
        return data;
    }

    private static Object value(String entity, String field, String text) {
        String reference = ORM.refEntity(entity, field);
        if (text.isEmpty()) {
            return null;
        } else if (reference != null) {
            return load(reference, "*", text, false);
        } else if ("id".equals(field)) {
            return Long.valueOf(text);
        }
        return "true".equals(text) || "false".equals(text) ? Boolean.valueOf(text) : text;
    }

    /**
     * Loads a record by id; with references, each reference field becomes the referenced record.
     */
    private static DynamicObject load(String entity, String fields, Object id, boolean references) {
        SqlBuilder sql = new SqlBuilder().append("select " + fields + " from " + entity + " where id = ?", id);
        try (DataSet ds = DB.queryDataSet(OperationRunner.class.getName(), DBRoute.basedata, sql)) {
            for (Row row : ds) {
                DynamicObject data = new DynamicObject(row.values());
                row.values().forEach((field, value) -> {
                    String reference = ORM.refEntity(entity, field);
                    if (references && reference != null && value != null) {
                        data.set(field, load(reference, "*", value, false));
                    }
                });
                return data;
            }
        }
        return null;
    }
}
