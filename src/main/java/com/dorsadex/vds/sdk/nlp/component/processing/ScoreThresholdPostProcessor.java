/*
 * Drops fields of one name whose score falls below a configured threshold, editing the document
 * passed to process in place.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.dorsadex.automl.model.annotation.PostProcessorDefinition;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;

@Api
@PostProcessorDefinition(
        name = "ScoreThresholdPostProcessor",
        description = "The ScoreThresholdPostProcessor uses to remove fields with score below threshold."
)
public class ScoreThresholdPostProcessor implements Processor<IeDocument> {

    private final String processField;
    private final double scoreThreshold;

    public ScoreThresholdPostProcessor(String processField, double scoreThreshold) {
        this.processField = processField;
        this.scoreThreshold = scoreThreshold;
    }

    @Override
    public void process(IeDocument document) {
        // A threshold of zero or less turns filtering off. Only scores strictly below the
        // threshold are removed, so with threshold 0.5 a field scored 0.5 stays and one scored
        // 0.49 goes.
        if (scoreThreshold > 0D) {
            document.findFields(processField)
                    .stream()
                    .filter(field -> field.getScore() < scoreThreshold)
                    .forEach(document::remove);
        }
    }

}
