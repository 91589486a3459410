/*
 * Describes a trained model: document counts and evaluation results keyed by string, the
 * statistics type, training start time, environment and model type. Instances come only from
 * subclasses of the self-typed abstract builder, which passes itself to the protected constructor.
 * The maps and date are stored as the same references handed to the builder.
 */
package com.dorsadex.vds.sdk.nlp.component.info;

import com.dorsadex.automl.model.info.StatisticsType;
import com.dorsadex.vds.sdk.api.hypermodel.ModelType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ModelEvaluationResult;

import java.util.Date;
import java.util.Map;

public class ExtendedModelInfo {
  private Map<String, Integer> numberOfDocuments;
  private Map<String, ModelEvaluationResult> statistics;
  private StatisticsType statisticsType;
  private Date trainingStartTime;
  private EnvironmentInfo environmentInfo;
  private ModelType modelType;

  /**
   * Protected so that only subclass constructors, given their concrete builder, can create
   * instances.
   */
  protected ExtendedModelInfo(Builder builder) {
    numberOfDocuments = builder.numberOfDocuments;
    statistics = builder.statistics;
    statisticsType = builder.statisticsType;
    trainingStartTime = builder.trainingStartTime;
    environmentInfo = builder.environmentInfo;
    modelType = builder.modelType;
  }

  public Map<String, Integer> getNumberOfDocuments() {
    return numberOfDocuments;
  }

  public Map<String, ModelEvaluationResult> getStatistics() {
    return statistics;
  }

  public StatisticsType getStatisticsType() {
    return statisticsType;
  }

  public Date getTrainingStartTime() {
    return trainingStartTime;
  }

  public EnvironmentInfo getEnvironmentInfo() {
    return environmentInfo;
  }

  public ModelType getModelType() {
    return modelType;
  }

  /**
   * `T` is the concrete builder subclass, so chained setters keep returning that subtype and
   * subclass-specific setters stay reachable after a base setter. For example, `new
   * IeBuilder().modelType(t).fields(f)` compiles because `modelType` returns `IeBuilder`.
   */
  public static abstract class Builder<T extends Builder<T>> {
    private Map<String, Integer> numberOfDocuments;
    private Map<String, ModelEvaluationResult> statistics;
    private StatisticsType statisticsType;
    private Date trainingStartTime;
    private EnvironmentInfo environmentInfo;
    private ModelType modelType;

    public T numberOfDocuments(Map<String, Integer> numberOfDocuments) {
      this.numberOfDocuments = numberOfDocuments;
      // Unchecked cast; it holds as long as each subclass declares itself as `T`, as `IeBuilder
      // extends Builder<IeBuilder>` does.
      return (T) this;
    }

    public T statistics(Map<String, ModelEvaluationResult> statistics) {
      this.statistics = statistics;
      return (T) this;
    }

    public T statisticsType(StatisticsType statisticsType) {
      this.statisticsType = statisticsType;
      return (T) this;
    }

    /**
     * This setter fills `trainingStartTime` even though its name is `dateTime`.
     */
    public T dateTime(Date dateTime) {
      this.trainingStartTime = dateTime;
      return (T) this;
    }

    public T environmentInfo(EnvironmentInfo environmentInfo) {
      this.environmentInfo = environmentInfo;
      return (T) this;
    }

    public T modelType(ModelType modelType) {
      this.modelType = modelType;
      return (T) this;
    }

    /**
     * Each subclass returns its own model info type, which it builds from this builder's fields
     * plus its own.
     */
    public abstract ExtendedModelInfo build();
  }
}
