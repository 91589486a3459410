/*
 * Builds post-processors and normalizers from JSON configuration files, where each entry names a
 * class and its parameters. Parameters whose target field is a Resource, Normalizer, Pattern or
 * other abstract non-primitive type are built separately, recursing into nested normalizers. The
 * remaining plain values go through a JSON round trip into the target class. The built complex
 * values are then injected by reflection, and processors get a lifecycle init call. Normalizers
 * are grouped under the keys of the top-level JSON object.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.google.common.base.Preconditions;
import com.google.gson.reflect.TypeToken;
import com.dorsadex.automl.model.info.NormalizerConfig;
import com.dorsadex.automl.model.info.NormalizerParameterConfig;
import com.dorsadex.automl.model.info.PostProcessorConfig;
import com.dorsadex.automl.model.info.PostProcessorParameterConfig;
import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.nlp.uima.resource.ClassPathResource;
import com.dorsadex.vds.nlp.uima.resource.ModelResource;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListValuedMap;
import org.apache.commons.collections4.MultiMapUtils;
import org.apache.commons.io.FileUtils;
import org.reflections.ReflectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processors and normalizers could be configured by json file. It contains names/parameters of those entities and
 * this Util reads/builds them to instances.
 */
public class ConfigurationReaderUtil {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * A field whose type is assignable to one of these is built by initComplexFields instead of by
     * plain Gson mapping.
     */
    private static final List<Class<?>> complexTypes = Arrays.asList(Resource.class, Normalizer.class, Pattern.class);

    private ConfigurationReaderUtil() {
    }

    /**
     * Reads a JSON array and builds one Processor per entry, in file order. An unknown processor
     * class throws ClassNotFoundException. A parameter class that cannot be loaded is only logged
     * at debug and stored as null, so the field's declared type is used instead.
     */
    public static List<Processor> getPostprocessorsFromConfig(Path configPath)
            throws IOException, ClassNotFoundException {
        List<PostProcessorConfig> postprocessorConfigs = readPostprocessorConfigs(configPath);
        List<Processor> processors = new ArrayList<>();
        for (PostProcessorConfig config : postprocessorConfigs) {
            Class sourceClass = Class.forName(config.getClassName());
            List<ClassField> classFields = new ArrayList<>();
            for (PostProcessorParameterConfig parameterConfig : config.getParameters()) {
                Class<?> parameterClass = null;
                try {
                    parameterClass = Class.forName(parameterConfig.getClassName());
                } catch (Exception ex) {
                    logger.debug("Error instantiating class", ex);
                }
                classFields.add(new ClassField(parameterConfig.getFieldName(), parameterClass, parameterConfig.getValue()));
            }
            // A configured class that is not a Processor fails here with a ClassCastException.
            processors.add((Processor) initComplexObject(sourceClass, classFields));
        }
        return processors;
    }

    /**
     * Reads a JSON object that maps keys to lists of normalizer configs, keeping the key and the
     * order within each list. Unlike post-processors, a null parameter list is allowed here and
     * builds the instance from no parameters.
     */
    public static Map<String, Collection<Normalizer>> getNormalizersFromConfig(Path configPath)
            throws IOException, ClassNotFoundException {
        Map<String, List<NormalizerConfig>> normalizerConfigs = readNormalizerConfigs(configPath);
        ListValuedMap<String, Normalizer> normalizers = MultiMapUtils.newListValuedHashMap();
        for (Map.Entry<String, List<NormalizerConfig>> configEntry : normalizerConfigs.entrySet()) {
            for (NormalizerConfig config : configEntry.getValue()) {
                Class sourceClass = Class.forName(config.getClassName());
                List<ClassField> classFields = new ArrayList<>();
                if (config.getParameters() != null) {
                    for (NormalizerParameterConfig parameterDefinition : config.getParameters()) {
                        Class parameterClass = null;
                        try {
                            parameterClass = Class.forName(parameterDefinition.getClassName());
                        } catch (Exception ex) {
                            logger.debug("Error instantiating class", ex);
                        }
                        classFields.add(
                                new ClassField(parameterDefinition.getFieldName(), parameterClass, parameterDefinition.getValue())
                        );
                    }
                }
                normalizers.put(configEntry.getKey(), (Normalizer) initComplexObject(sourceClass, classFields));
            }
        }
        // A key whose list is empty in the JSON gets no entry in the returned map, because nothing
        // was put under it.
        return normalizers.asMap();
    }

    private static List<PostProcessorConfig> readPostprocessorConfigs(Path path) throws IOException {
        // The whole file is read as UTF-8 before Gson parses it.
        String postprocessorsConfigJson = FileUtils.readFileToString(path.toFile(), StandardCharsets.UTF_8);
        return GsonUtils.GSON.fromJson(
                postprocessorsConfigJson,
                new TypeToken<List<PostProcessorConfig>>() {
                }.getType()
        );
    }

    private static Map<String, List<NormalizerConfig>> readNormalizerConfigs(Path path) throws IOException {
        String normalizersConfigJson = FileUtils.readFileToString(path.toFile(), StandardCharsets.UTF_8);
        return GsonUtils.GSON.fromJson(
                normalizersConfigJson,
                new TypeToken<Map<String, List<NormalizerConfig>>>() {
                }.getType()
        );
    }

    /**
     * Splits the parameters into complex and plain by the field types of sourceClass. The complex
     * values are built first, Gson creates the object from the plain ones, and the complex values
     * are injected last. Duplicate parameter names make Collectors.toMap throw
     * IllegalStateException, and a null value makes it throw NullPointerException.
     */
    private static Object initComplexObject(Class sourceClass, List<ClassField> fields) {
        Map<String, Class> complexFieldClasses = getComplexFieldNameToClass(sourceClass, fields);
        Map<String, Object> complexParamNameToValue = fields.stream()
                .filter(field -> complexFieldClasses.containsKey(field.getName()))
                .collect(Collectors.toMap(ClassField::getName, ClassField::getValue));
        Map<String, Object> complexFieldToValue = initComplexFields(complexFieldClasses, complexParamNameToValue);
        Map<String, Object> paramNameToValue = fields.stream()
                .filter(field -> !complexFieldClasses.containsKey(field.getName()))
                .collect(Collectors.toMap(ClassField::getName, ClassField::getValue));
        // The JSON round trip lets Gson convert the parsed config values into the declared field
        // types of sourceClass. Keys must match field names, and keys that match no field are
        // ignored.
        Object result = getObjectFromFieldsMap(paramNameToValue, sourceClass);
        // Injection runs after construction, so complex values override whatever Gson or field
        // initializers had set.
        injectFieldsIntoObject(result, complexFieldToValue);
        // Only processors get the init call, with an empty parameter map. Normalizers, nested ones
        // included, are returned exactly as built.
        if (result instanceof Processor) {
            LifecycleEventExecutor.getInstance().executeInit((Processor) result, Collections.emptyMap());
        }
        return result;
    }

    private static Object getObjectFromFieldsMap(Map<String, Object> paramNameToValue, Class sourceClass) {
        return GsonUtils.GSON.fromJson(GsonUtils.GSON.toJson(paramNameToValue), sourceClass);
    }

    /**
     * Sets each matching field by reflection, including private and inherited fields. A null value
     * is skipped only for Pattern-typed fields; fields of any other type are set even to null.
     */
    private static void injectFieldsIntoObject(Object obj, Map<String, Object> fieldNameToValue) {
        ReflectionUtils.getAllFields(obj.getClass(), f -> true).stream()
                .filter(field -> fieldNameToValue.containsKey(field.getName()))
                .forEach(field -> {
                    field.setAccessible(true);
                    try {
                        if (!Pattern.class.isAssignableFrom(field.getType()) || fieldNameToValue.get(field.getName()) != null) {
                            field.set(obj, fieldNameToValue.get(field.getName()));
                        }
                    } catch (IllegalAccessException e) {
                        throw new SdkException(
                                String.format("Cannot inject field '%s' into object with class '%s' from config",
                                        field.getName(), obj.getClass()),
                                e);
                    }
                });
    }

    /**
     * Collects the complex fields of sourceClass, inherited ones included. A field counts if its
     * type is assignable to a complexTypes entry, or if that type is abstract (interfaces
     * included), not primitive, not static final and not transient. The primitive check is needed
     * because primitive classes such as int report the abstract modifier.
     */
    private static Map<String, Class> getComplexFieldNameToClass(Class sourceClass, List<ClassField> fields) {
        Map<String, Class> result = new HashMap<>();
        Set<Field> complexFields = new HashSet<>();
        for (Class clazz : complexTypes) {
            complexFields.addAll(ReflectionUtils.getAllFields(sourceClass, f -> clazz.isAssignableFrom(f.getType())));
        }
        for (Field field : ReflectionUtils.getAllFields(sourceClass, f -> true)) {
            if (Modifier.isAbstract(field.getType().getModifiers()) &&
                    !field.getType().isPrimitive() &&
                    !(Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers())) &&
                    !Modifier.isTransient(field.getModifiers())) {
                complexFields.add(field);
            }
        }
        // Two fields with the same name anywhere in the hierarchy would make toMap throw
        // IllegalStateException.
        result.putAll(complexFields.stream().collect(Collectors.toMap(Field::getName, Field::getType)));
        for (ClassField field : fields) {
            // A configured class replaces the declared type only for complex fields, which lets an
            // abstract field be built as a given concrete class. A null class, from a failed load,
            // keeps the declared type.
            if (Objects.nonNull(field.getClazz()) && result.containsKey(field.getName())) {
                result.put(field.getName(), field.getClazz());
            }
        }
        return result;
    }

    /**
     * Builds a value for each complex field according to its resolved class. Fields without a
     * config value are left out, so they keep their defaults.
     */
    private static Map<String, Object> initComplexFields(Map<String, Class> fieldNameToClasses,
                                                         Map<String, Object> fieldNameToValues) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Class> fieldNameToClass : fieldNameToClasses.entrySet()) {
            if (!fieldNameToValues.containsKey(fieldNameToClass.getKey())) {
                continue;
            }
            // The checks run in this order, so a class that is both a Resource and a Normalizer is
            // treated as a Resource.
            if (Resource.class.isAssignableFrom(fieldNameToClass.getValue())) {
                if (fieldNameToValues.containsKey(fieldNameToClass.getKey())) {
                    result.put(
                            fieldNameToClass.getKey(),
                            getResource((String) fieldNameToValues.get(fieldNameToClass.getKey()))
                    );
                }
            } else if (Normalizer.class.isAssignableFrom(fieldNameToClass.getValue())) {
                // The nested class's field types label its config entries, so its own Pattern,
                // Resource or Normalizer fields are recognised. A key that matches no field gets a
                // null class and is treated as a plain value.
                Set<Field> fields = ReflectionUtils.getAllFields(fieldNameToClass.getValue(), f -> true);
                Map<String, Class> fieldNameToType = fields.stream().collect(Collectors.toMap(Field::getName, Field::getType));
                // The JSON round trip turns the value into a string-keyed map, whatever shape it
                // was parsed into.
                Map<String, Object> config = GsonUtils.GSON.fromJson(
                        GsonUtils.GSON.toJson(fieldNameToValues.get(fieldNameToClass.getKey())),
                        GsonUtils.TYPE_MAP_STRING_OBJECT
                );
                List<ClassField> configFields = config.entrySet().stream()
                        .map(entry -> new ClassField(entry.getKey(), fieldNameToType.get(entry.getKey()), entry.getValue()))
                        .collect(Collectors.toList());
                // The recursion applies the same rules to nested normalizers at any depth the
                // config contains.
                result.put(fieldNameToClass.getKey(), initComplexObject(fieldNameToClass.getValue(), configFields));
            } else if (Pattern.class.isAssignableFrom(fieldNameToClass.getValue())) {
                if (fieldNameToValues.containsKey(fieldNameToClass.getKey())) {
                    result.put(
                            fieldNameToClass.getKey(),
                            Pattern.compile(String.valueOf(fieldNameToValues.get(fieldNameToClass.getKey())))
                    );
                }
            } else {
                // Any other type, such as an abstract field given a concrete class, is built by
                // Gson from the value's JSON form.
                Object obj = GsonUtils.GSON.fromJson(GsonUtils.GSON.toJson(fieldNameToValues.get(fieldNameToClass.getKey())), fieldNameToClass.getValue());
                result.put(fieldNameToClass.getKey(), obj);
            }
        }
        return result;
    }

    /**
     * A path starting with "/" becomes a model resource, and a "classpath:" prefix is stripped for
     * class path lookup, so "classpath:dict/a.txt" loads "dict/a.txt". Any other form, a relative
     * path included, throws SdkException.
     */
    private static Resource getResource(String path) {
        Preconditions.checkNotNull(path, "Path must not be null");
        if (path.startsWith("/")) {
            return ModelResource.from(path);
        }
        if (path.startsWith("classpath:")) {
            return ClassPathResource.from(path.substring("classpath:".length()));
        }
        throw new SdkException("Resource path is not supported");
    }

    /**
     * One configured parameter: the target field name, the class to build it as (null when unknown
     * or not loadable), and the raw parsed value.
     */
    private static class ClassField {

        private String name;
        private Class clazz;
        private Object value;

        public ClassField(String name, Class clazz, Object value) {
            this.name = name;
            this.clazz = clazz;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Class getClazz() {
            return clazz;
        }

        public void setClazz(Class clazz) {
            this.clazz = clazz;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

    }

}
