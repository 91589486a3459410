/*
 * Applies per-field chains of normalizers to document field values, with the chains loaded once
 * from a resource directory. init resolves the resource path and, for each subdirectory, reads its
 * best-normalizers.json into a list keyed by the subdirectory name. process then runs the value of
 * every matching field through that list. If the path cannot be resolved or no file is found, the
 * map stays empty and process changes nothing.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.dorsadex.nlp.uima.util.JsonSerializationUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BestNormalizersProcessor implements Processor<IeDocument> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BestNormalizersProcessor.class);
    private static final String BEST_NORMALIZERS_FILE = "best-normalizers.json";

    private Resource resource;
    private Path path;
    /**
     * Keyed by field name, taken from the subdirectory name; it is filled in init, so process must
     * not run before init.
     */
    private Map<String, List<Normalizer>> fieldToNormalizersMap;

    public BestNormalizersProcessor(Resource resource) {
        this.resource = resource;
    }

    @OnInit
    public void init() {
        try {
            // A failure here is logged, not thrown: path stays null and the processor ends up with
            // no normalizers.
            path = resource.getPath();
        } catch (Exception e) {
            LOGGER.info("Best normalizers were not selected for fields");
        }
        fieldToNormalizersMap = getFieldToNormalizersMap();
    }

    @Override
    public void process(IeDocument document) {
        // Normalizers run in list order, each on the previous result: with [n1, n2], a value v
        // becomes n2(n1(v)).
        fieldToNormalizersMap.forEach((field, normalizers) -> {
            Collection<Field> fields = document.findFields(field);
            fields.stream()
                    .filter(this::isValidField)
                    .forEach(documentField -> normalizers.forEach(normalizer -> documentField.setValue(normalizer.normalize(documentField.getValue()))));
        });
    }

    private Map<String, List<Normalizer>> getFieldToNormalizersMap() {
        Map<String, List<Normalizer>> fieldNormalizersMap = new HashMap<>();
        if (path != null) {
            // listFiles returns null when the path is not a readable directory, and
            // readNormalizersDirectory checks for that.
            readNormalizersDirectory(fieldNormalizersMap, path.toFile().listFiles());
        }
        return fieldNormalizersMap;
    }

    private void readNormalizersDirectory(Map<String, List<Normalizer>> fieldToNormalizersMap, File[] files) {
        if (files != null && files.length > 0) {
            // Every entry is treated as a field directory; a plain file gives a null listing and
            // is skipped.
            for (File fieldDirectory : files) {
                readBestNormalizersFile(fieldToNormalizersMap, fieldDirectory);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void readBestNormalizersFile(Map<String, List<Normalizer>> fieldToNormalizersMap, File fieldDirectory) {
        File[] fieldFiles = fieldDirectory.listFiles();
        File bestNormalizersFile = findBestNormalizersFile(fieldFiles);
        if (bestNormalizersFile != null) {
            try {
                // The cast is unchecked, so the element type is only checked when process uses the
                // entries.
                fieldToNormalizersMap.put(fieldDirectory.getName(), (List<Normalizer>) JsonSerializationUtil.readObject(bestNormalizersFile));
            } catch (IOException e) {
                // A bad file is logged and only that field is left out; the other fields still
                // load.
                LOGGER.error("Error while deserialization of best normalizers", e);
            }
        }
    }

    private File findBestNormalizersFile(File[] fieldFiles) {
        if (fieldFiles != null) {
            for (File fieldFile : fieldFiles) {
                // The name must match exactly, with case, and the first match is used.
                if (fieldFile.getName().equals(BEST_NORMALIZERS_FILE)) {
                    return fieldFile;
                }
            }
        }
        return null;
    }

    private boolean isValidField(Field field) {
        // Null and empty values are not normalized.
        return StringUtils.isNotEmpty(field.getValue());
    }
}
