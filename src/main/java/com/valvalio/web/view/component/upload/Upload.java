/*
 * Renders a multi-file upload field. A button calls $.uploadFile with the hidden input's id. A
 * read-only text box shows a localized count of the selected files. The hidden input carries the
 * value and the upload settings as attributes, written only when non-blank. Unlike SimpleUpload,
 * it adds no scripts of its own. The filePath checks match SimpleUpload's and throw
 * ApplicationRuntimeException.
 */
package com.valvalio.web.view.component.upload;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Upload extends BaseComponent {
	public abstract String getName();
	public abstract String getDesc(); 
	public abstract String getValue();
	public abstract String getFilePath();
	public abstract boolean getFileDelete();
	public abstract String getFtpSite();
	public abstract String getFileSize();
	public abstract String getFileLimit();
	public abstract String getFileTypes();
	public abstract String getFileTypesDesc();
	public abstract String getAfterAction();	
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		String id = null;
		IBinding idBinding = getBinding("id");
		if(idBinding != null) {
			id = idBinding.getString();
		}
		if(id == null || "".equals(id)) {
			id = getName();
		}
		
		String name = getName();
		String desc = getDesc();
		String value = getValue();
		
		String filePath = getFilePath();
		String ftpSite = getFtpSite();
		boolean fileDelete = getFileDelete();
		String fileSize = getFileSize();
		String fileLimit = getFileLimit();
		String fileTypes = getFileTypes();
		String fileTypesDesc = getFileTypesDesc();		
		String aftAct = getAfterAction();		
		
		writer.begin("button");
		writer.attribute("type", "button");
		writer.attribute("class", "e_button-right");		
		writer.attribute("onclick", "javascript:$.uploadFile('#" + id + "')");
		writer.attribute("title" , desc == null ? "" : desc);
		writer.begin("i");
		writer.attribute("class", "e_ico-upload");
		writer.end();
		writer.begin("span");
		writer.end();
		// Closes the button; the empty span above is its only child besides the icon.
		writer.end();
		writer.begin("span");
		writer.attribute("class", "e_input e_input-left");
		  writer.begin("span");
		  writer.beginEmpty("input");
		  writer.attribute("readOnly", "true");
          writer.attribute("type", "text");
          writer.attribute("id", "UPLOAD_"+id);
          writer.attribute("name", "UPLOAD_"+name);
          renderInformalParameters(writer, cycle, new String[] { "type", "name", "id"});//渲染其他属性
		  // Counts the comma-separated items. "a,b,c" gives 3. split drops trailing empty strings,
		  // so "a,b," gives 2, while ",a" keeps its leading empty item and also gives 2. A null or
		  // blank value gives 0.
		  int count = 0;
		  if(value!=null && value.trim().length()>0){
			  String[] items = value.split(",");
			  count = items.length;
		  }
          // The message comes from CodeCfg under this class name plus ".selected", with the count
          // as its argument.
          writer.attribute("value", CodeCfg.getProperty(Upload.class.getName() + ".selected", new String[]{String.valueOf(count)}));
		writer.beginEmpty("input");
		
		writer.attribute("type", "hidden");
        writer.attribute("id", id);
        writer.attribute("name", name);
        writer.attribute("desc", desc == null ? "" : desc);
        if(value!=null && value.trim().length()>0){
        	writer.attribute("value", value);
        }
        
        if(filePath!=null && filePath.trim().length()>0){
			if(filePath.startsWith("/") || filePath.indexOf("./")>0){
				throw new ApplicationRuntimeException("Param filePath @Upload includes illegal characters", this, null, null);
			}
			if(filePath.split("/").length>5){
				throw new ApplicationRuntimeException("Param filePath @Upload includes too many directories ", this, null, null);
			}
			// filePath is written unprefixed here, while SimpleUpload adds "upload/attach/".
			writer.attribute("filePath", filePath);
		} 
        if(ftpSite!=null && ftpSite.trim().length()>0){
			writer.attribute("ftpSite", ftpSite);
		} 
        if(fileSize!=null && fileSize.trim().length()>0){
			writer.attribute("fileSize", fileSize);
		}
        if(fileLimit!=null && fileLimit.trim().length()>0){
			writer.attribute("fileLimit", fileLimit);
		}
        // fileDelete is always written, as "true" or "false", unlike the optional settings.
        if(fileDelete){
			writer.attribute("fileDelete", "true");
		}else{
			writer.attribute("fileDelete", "false");
		}        
		if(fileTypes!=null && fileTypes.trim().length()>0){
			writer.attribute("fileTypes", fileTypes);
		}
		if(fileTypesDesc!=null && fileTypesDesc.trim().length()>0){
			writer.attribute("fileTypesDesc", fileTypesDesc);
		}
		// isNotEmpty does not trim, so a whitespace-only afterAction is still written, while the
		// other settings above are trimmed first.
		if(StringUtils.isNotEmpty(aftAct)){
			writer.attribute("afterAction",aftAct);
		}
		
		// beginEmpty elements are not closed by end, so these two ends close the inner span and
		// then the e_input span.
		writer.end();
		writer.end();
				
	}
	
}
