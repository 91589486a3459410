/*
 * Holds the training type and operating system name of an environment, filled in through the
 * nested builder. The class has no setters, so the values are fixed once `build` has run.
 */
package com.dorsadex.vds.sdk.nlp.component.info;

import com.dorsadex.automl.model.info.TrainingType;

public class EnvironmentInfo {
  private TrainingType trainingType;
  private String operatingSystem;

  private EnvironmentInfo(Builder builder) {
    this.trainingType = builder.trainingType;
    this.operatingSystem = builder.operatingSystem;
  }

  public TrainingType getTrainingType() {
    return trainingType;
  }

  public String getOperatingSystem() {
    return operatingSystem;
  }

  public static class Builder {
    private TrainingType trainingType;
    private String operatingSystem;

    public Builder trainingType(TrainingType trainingType) {
      this.trainingType = trainingType;
      return this;
    }

    public Builder operatingSystem(String operatingSystem) {
      this.operatingSystem = operatingSystem;
      return this;
    }

    /**
     * Each call returns a new instance from the builder's current values; anything never set stays
     * null.
     */
    public EnvironmentInfo build() {
      return new EnvironmentInfo(this);
    }
  }
}
