/*
 * Loads, for each field name, an ordered list of normalizers from a directory tree and applies
 * them to document fields. `init` must run first: it resolves the resource path and builds the map
 * from subdirectories named after fields, each read from its JSON `best-normalizers.json` file.
 * `process` then runs each field's normalizers in order on every non-empty field with that name.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api
@Experimental
public class SelectedNormalizersProcessor implements Processor<IeDocument> {
    private static final Logger logger = LoggerFactory.getLogger(SelectedNormalizersProcessor.class);
    private static final String BEST_NORMALIZERS_FILE = "best-normalizers.json";

    private Resource resource;
    /**
     * Stays null when the resource cannot supply a path, and that leads to an empty map.
     */
    private Path path;

    private Map<String, List<Normalizer>> fieldToNormalizersMap;

    public SelectedNormalizersProcessor(Resource resource) {
        this.resource = resource;
    }

    @OnInit
    public void init() {
        try {
            // A failure here is only logged, so setup goes on without selected normalizers.
            path = resource.getPath();
        } catch (Exception e) {
            logger.info("Normalizers were not selected for fields");
        }
        fieldToNormalizersMap = getFieldToNormalizersMap();
    }

    @Override
    public void process(IeDocument document) {
        // Normalizers run in list order, and each one receives the previous one's output. For
        // example, with trim then upper-casing, " ab " becomes "ab" and then "AB".
        fieldToNormalizersMap.forEach((field, normalizers) -> {
            Collection<Field> fields = document.findFields(field);
            fields.stream()
                    .filter(this::isValidField)
                    .forEach(documentField -> {
                        normalizers.forEach(normalizer -> {
                            documentField.setValue(normalizer.normalize(documentField.getValue()));
                        });
                    });
        });
    }

    private Map<String, List<Normalizer>> getFieldToNormalizersMap() {
        if (path != null) {
            // `listFiles` returns null when the path is not a readable directory, and that yields
            // an empty map.
            return readNormalizersDirectory(path.toFile().listFiles());
        } else {
            return Collections.emptyMap();
        }
    }

    // Each subdirectory is named after a field and may hold a best-normalizers file
    private Map<String, List<Normalizer>> readNormalizersDirectory(File[] fieldDirectories) {
        Map<String, List<Normalizer>> allFieldsNormalizers = new HashMap<>();
        if (fieldDirectories != null && fieldDirectories.length > 0) {
            for (File fieldDirectory : fieldDirectories) {
                List<Normalizer> fieldNormalizers = readBestNormalizersFile(fieldDirectory);
                // Every entry is added, including plain files and directories without the JSON
                // file; those map to an empty list, so they change nothing.
                allFieldsNormalizers.put(fieldDirectory.getName(), fieldNormalizers);
            }
        }
        return allFieldsNormalizers;
    }

    private List<Normalizer> readBestNormalizersFile(File fieldDirectory) {
        File[] fieldFiles = fieldDirectory.listFiles();
        Optional<File> bestNormalizersFile = findBestNormalizersFile(fieldFiles);
        if (bestNormalizersFile.isPresent()) {
            try {
                // The result is cast unchecked to a list of normalizers.
                return (List<Normalizer>) JsonSerializationUtil.readObject(bestNormalizersFile.get());
            } catch (IOException e) {
                // A read or parse failure is logged and that field falls back to an empty list.
                logger.error("Error while deserialization of best normalizers", e);
            }
        }
        return Collections.emptyList();
    }

    private Optional<File> findBestNormalizersFile(File[] fieldFiles) {
        if (fieldFiles != null) {
            for (File fieldFile : fieldFiles) {
                // The name must match exactly, and the first match wins.
                if (BEST_NORMALIZERS_FILE.equals(fieldFile.getName())) {
                    return Optional.of(fieldFile);
                }
            }
        }
        return Optional.empty();
    }

    private boolean isValidField(Field field) {
        // Empty and null values are skipped before any normalizer runs.
        return StringUtils.isNotEmpty(field.getValue());
    }
}
