/*
 * Loads a JSON store into the in-memory helpers and then takes one plugin through initialize,
 * property preparation and validator registration. It drops any row a validator refuses, then runs
 * the transaction events around a fixed storage step. main prints the messages, the published
 * actions and the page cache, and writes the store back to its file only when the operation went
 * through.
 */
package kd.bos.host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * Stands in for the host platform's operation service: it runs one operation plugin on rows of
 * an entity the way the host does, over the in-memory store, and does no more than that.
 * Usage: OperationRunner STORE.json REQUEST.json (see the README).
 */
public final class OperationRunner {

    private static final String PLUGIN_PACKAGE = "kd.hr.heo.opplugin.web.";
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_LONG_FOR_INTS)
            .enable(SerializationFeature.INDENT_OUTPUT)
            .setTimeZone(TimeZone.getDefault())
            .setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    /**
     * What a run showed: the validators' messages, the published actions, and whether the
     * operation went through.
     */
    public static final class Result {
        public final List<String> messages = new ArrayList<>();
        public final List<Map<String, Object>> published = HRProducerServiceHelper.PUBLISHED;
        public boolean done;
    }

    private OperationRunner() {
    }

    public static void main(String[] args) {
        try {
            File storeFile = new File(args[0]);
            Result result = run(readText(storeFile), readText(new File(args[1])));
            result.messages.forEach(System.out::println);
            for (Map<String, Object> action : result.published) {
                System.out.println("PUBLISHED " + MAPPER.writeValueAsString(action));
            }
            PageCache.PAGES.forEach((pageId, values) -> values.forEach((key, value) ->
                    System.out.println("PAGECACHE " + pageId + " " + key + ": "
                    + (value == null ? null : value.replaceAll("\\s*\\R\\s*", " ")))));
            System.out.println(result.done ? "DONE: the operation went through" : "NOT DONE: the operation stopped");
            if (result.done) {
                Map<String, Object> tables = new LinkedHashMap<>();
                HRBaseServiceHelper.STORE.forEach((entity, rows) -> tables.put(entity, rows.values()));
                MAPPER.writeValue(storeFile, tables);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Loads the store and runs the request on it, in process; the store stays loaded for reading.
     */
    public static Result run(String storeJson, String requestJson) throws Exception {
        HRBaseServiceHelper.STORE.clear();
        PageCache.PAGES.clear();
        HRProducerServiceHelper.PUBLISHED.clear();
        Map<String, List<Map<String, Object>>> tables = MAPPER.readValue(storeJson,
                new TypeReference<Map<String, List<Map<String, Object>>>>() { });
        tables.forEach((entity, rows) -> rows.forEach(row -> new HRBaseServiceHelper(entity).saveOne(toRow(entity, row))));
        Map<String, Object> request = MAPPER.readValue(requestJson, new TypeReference<Map<String, Object>>() { });
        RequestContext.get().setUserId(request.get("user") == null ? null : String.valueOf(request.get("user")));
        Map<String, Map<String, Object>> pages = mapOf(request.get("pagecache"));
        for (Map.Entry<String, Map<String, Object>> page : pages.entrySet()) {
            PageCache cache = new PageCache(page.getKey());
            for (Map.Entry<String, Object> value : page.getValue().entrySet()) {
                cache.put(value.getKey(), toText(value.getValue()));
            }
        }
        String entity = (String) request.get("entity");
        String key = (String) request.get("operation");
        List<DynamicObject> rows = loadRows(entity, request.get("data"));

        HRDataBaseOp plugin = (HRDataBaseOp) pluginClass((String) request.get("plugin")).newInstance();
        OperateOption option = new OperateOption();
        Map<String, Object> options = mapOf(request.get("option"));
        options.forEach((name, value) -> option.setVariableValue(name, toText(value)));
        plugin.setOption(option);
        plugin.initialize(new InitOperationArgs());
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        plugin.onAddValidators(validatorArgs);

        Result result = new Result();
        ExtendedDataEntity[] extended = rows.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            if (extended.length == 0) {
                break;
            }
            validator.setValidateContext(extended, key);
            validator.validate();
            result.messages.addAll(validator.getMessages());
            for (ExtendedDataEntity row : extended) {
                if (validator.isRefused(row)) {
                    rows.remove(row.getDataEntity());
                }
            }
        }
        if (rows.isEmpty()) {
            return result;
        }
        DynamicObject[] dataEntities = rows.toArray(new DynamicObject[0]);
        // This runner goes straight from validation to beginOperationTransaction. The host
        // platform raises beforeExecuteOperationTransaction before the transaction, but this
        // runner never calls that event.
        BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(key, dataEntities);
        plugin.beginOperationTransaction(begin);
        if (begin.cancelOperation) {
            return result;
        }
        store(entity, key, dataEntities);
        plugin.endOperationTransaction(new EndOperationTransactionArgs(key, dataEntities));
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(key, dataEntities));
        result.done = true;
        return result;
    }

    /**
     * A row whose id is stored is loaded and the given fields are laid over it; a new row gets
     * an id first.
     */
    private static List<DynamicObject> loadRows(String entity, Object data) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (Object item : (List<?>) data) {
            DynamicObject given = toRow(entity, mapOf(item));
            DynamicObject row = given;
            if (given.getLong("id") == 0L) {
                given.set("id", ORM.create().genLongIds(entity, 1)[0]);
            } else if (helper.isExists(given.get("id"))) {
                row = helper.queryOne(new QFilter[] {new QFilter("id", "=", given.get("id"))});
                given.getValues().forEach(row::set);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The operation's own storage, as the host does it after beginOperationTransaction.
     */
    private static void store(String entity, String key, DynamicObject[] rows) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        for (DynamicObject row : rows) {
            switch (key) {
                case "save":
                case "submit":
                    helper.saveOne(row);
                    break;
                case "delete":
                    helper.deleteOne(row.get("id"));
                    break;
                case "enable":
                case "disable":
                    row.set("enable", "enable".equals(key) ? "1" : "0");
                    helper.saveOne(row);
                    break;
                default:
                    break;
            }
        }
    }

    private static DynamicObject toRow(String entity, Map<String, Object> values) {
        DynamicObject row = new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
        values.forEach((name, value) -> row.set(name, value instanceof Map ? toRow(name, mapOf(value)) : value));
        return row;
    }

    private static Class<?> pluginClass(String name) throws ClassNotFoundException {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return Class.forName(PLUGIN_PACKAGE + name);
        }
    }

    private static String toText(Object value) {
        try {
            return value == null || value instanceof String ? (String) value : MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> mapOf(Object value) {
        return value == null ? Collections.emptyMap() : (Map<String, V>) value;
    }

    private static String readText(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
