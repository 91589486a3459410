/*
 * Adds a list of field descriptions to the extended model info, built through `IeBuilder`, which
 * passes itself to the base constructor and then adds `fields`.
 */
package com.dorsadex.vds.sdk.nlp.component.info;

import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;

import java.util.List;

public class IeExtendedModelInfo extends ExtendedModelInfo {
  private List<FieldInfo> fields;

  private IeExtendedModelInfo(IeBuilder builder) {
    super(builder);
    this.fields = builder.fields;
  }

  public List<FieldInfo> getFields() {
    return fields;
  }

  public static class IeBuilder extends Builder<IeBuilder> {
    private List<FieldInfo> fields;

    public IeBuilder fields(List<FieldInfo> fields) {
      this.fields = fields;
      return this;
    }

    /**
     * Narrows the return type, so callers get an `IeExtendedModelInfo` without casting.
     */
    @Override
    public IeExtendedModelInfo build() {
      return new IeExtendedModelInfo(this);
    }
  }
}
