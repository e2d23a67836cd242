/*
 * Renders one table header cell (`th`) whose attributes tell client code how the column is edited.
 * The `type` attribute defaults to "input". The select, datefield and popup types each add an
 * attribute that packs that type's settings into one string. Select options come from
 * Select.buildOptions, datefield settings are written as key='value' fragments, and popup settings
 * form a ○-separated positional list. Nothing is written while the request cycle is rewinding.
 */
package com.valvalio.web.view.component.table;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.component.base.Select;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import com.valvalio.common.config.CodeCfg;

//列头
public abstract class TableHead extends BaseComponent {

  /**
   * These abstract accessors read the component's parameters; which ones are used depends on the
   * type chosen in renderComponent.
   */
  public abstract String getCol();
  public abstract String getType();
  public abstract Object getSource();
  public abstract String getTextField();
  public abstract String getValueField();
  public abstract String getTitleField();
  public abstract String getDefaultText();
  public abstract boolean isAddDefault();
  public abstract String getFormat();
  public abstract String getMin();
  public abstract String getMax();
  public abstract String getMinName();
  public abstract String getMaxName();
  public abstract String getMinFormat();
  public abstract String getMaxFormat();
  public abstract String getDesc();
  public abstract boolean getTime();
  public abstract Object getColumns();
  public abstract String getPageName();
  public abstract String getListenerName();
  public abstract String getParams();
  public abstract String getTitle();
  public abstract String getSubsys();
  public abstract int getWidth();
  public abstract int getHeight();
  public abstract String getAfterAction();
  public abstract String getEnterAction();
  public abstract boolean isShowFlush();
  public abstract boolean isShowClose();
  public abstract boolean isShowMinMax();
  public abstract boolean isReadOnly();
  
  protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
    // The header produces markup only on render, never on rewind.
    if (cycle.isRewinding())
      return;
    String type = getType();
    Object source = getSource();
    // A null or empty type falls back to "input", which gets only col, type, informal parameters
    // and the body.
    if (type == null || "".equals(type))
      type = "input";
    
    writer.begin("th");
    writer.attribute("col", getCol());
    if ("select".equals(type)) {
      StringBuilder sb = new StringBuilder();
      // Each option map supplies TEXT and VALUE; a pair is written text●value and pairs are joined
      // with ○, so options A/1 and B/2 give "A●1○B●2".
      List<Map<String, String>> options = Select.buildOptions(source, getTextField(), getValueField(), getTitleField(), getDefaultText(), isAddDefault(), null);
      if (options != null && options.size() > 0) {
        int i=0, size = options.size();
        for (Map<String, String> opt : options) {
          i++;
          sb.append(opt.get("TEXT") + "●" + opt.get("VALUE"));
          // The counter keeps the separator off the last pair.
          if (i != size) {
            sb.append("○");
          }
        }
      }
      // With no options the attribute is still written, as an empty string.
      writer.attribute("options", sb.toString());
    }else if ("datefield".equals(type)) {
      StringBuilder sb = new StringBuilder();
      // isverify records that any range or check setting (min, max, minName, maxName, desc) was
      // given.
      boolean isverify = false;
      if (StringUtils.isNotBlank(getFormat())) {
        sb.append(" format='"+getFormat()+"'");
      }
      if (StringUtils.isNotBlank(getMin())) {
        sb.append(" min='"+getMin()+"'");
        isverify = true;
      }
      if (StringUtils.isNotBlank(getMax())) {
        sb.append(" max='"+getMax()+"'");
        isverify = true;
      }
      if (StringUtils.isNotBlank(getMinName())) {
        sb.append(" minName='"+getMinName()+"'");
        isverify = true;
      }
      if (StringUtils.isNotBlank(getMaxName())) {
        sb.append(" maxName='"+getMaxName()+"'");
        isverify = true;
      }
      if (StringUtils.isNotBlank(getDesc())){
        sb.append(" desc='"+getDesc()+"'");
        isverify = true;
      }
      // When checking is on, datatype=date is added and desc must be non-empty, otherwise
      // rendering fails with a message looked up from CodeCfg.
      if(isverify){
    	  sb.append(" datatype=date ");
    	  if(StringUtils.isEmpty(getDesc()))
    		  throw new ApplicationRuntimeException(CodeCfg.getProperty("TableHead.desc-is-null"),this, null, null);
      }
      // minFormat, maxFormat and afterAction are passed on but do not turn checking on.
      if (StringUtils.isNotBlank(getMinFormat())) {
        sb.append(" minFormat='"+getMinFormat()+"'");
      }
      if (StringUtils.isNotBlank(getMaxFormat())) {
        sb.append(" maxFormat='"+getMaxFormat()+"'");
      }
      if (StringUtils.isNotBlank(getAfterAction())) {
        sb.append(" afterAction='"+getAfterAction()+"'");
      }
      // time is always appended, so a format of yyyy-MM-dd alone gives " format='yyyy-MM-dd'
      // time=false".
      sb.append(" time="+getTime());
      writer.attribute("arguments", sb.toString());
      getPage().addResAfterBodyBegin("component/base/datefield/datefield.js", true, false);
    } else if ("popup".equals(type)) {
      StringBuilder sb = new StringBuilder();
      // The arguments are twelve ○-separated fields in a fixed order: page, listener, params,
      // title, width, height, eventId, frameName, subsys, showFlush, showClose, showMinMax.
      // Reordering them changes the meaning of each position.
      sb.append(getPageName() + "○");
      sb.append(getListenerName() + "○");
      Object columns = getColumns();
      String params = getParams();
      if (params == null) {
        params = "";
      }
      // Extra parameters built by BaseUtil.getParameters are added only when both source and
      // columns are set; the literal {params} placeholder always follows.
      if (source != null && columns != null) {
        params += BaseUtil.getParameters(source, columns);
      }
      sb.append(params + "{params}○");
      sb.append(getTitle() + "○");
      sb.append(getWidth() + "○");
      sb.append(getHeight() + "○");
      sb.append("{eventId}○");
      sb.append("{frameName}○");
      sb.append(getSubsys() + "○");
      sb.append(isShowFlush() + "○");
      sb.append(isShowClose() + "○");
      sb.append(isShowMinMax());
      writer.attribute("arguments",sb.toString());
      // afterAction and enterAction go out raw, unlike the escaped arguments attribute.
      writer.attributeRaw("afterAction",getAfterAction());
      writer.attributeRaw("enterAction",getEnterAction());
      writer.attribute("isReadOnly", isReadOnly());
    }
    // type is written after the type-specific attributes, before informal parameters and the body
    // inside the th.
    writer.attributeRaw("type", type);
    renderInformalParameters(writer,cycle);
    renderBody(writer,cycle);
    writer.end("th");
  }
}
