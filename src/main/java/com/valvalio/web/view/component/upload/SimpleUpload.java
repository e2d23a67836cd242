/*
 * Renders a single-file upload field. It writes a flash placeholder, a clear link, a span showing
 * the current file with a type icon, and two hidden inputs for the value and file name. It then
 * builds a script that creates window.SimpleUpload_<id> via $.simpleUpload and calls init. For
 * Ajax requests, scripts and the init code are written inline. For full pages, they are registered
 * with the page to go after the body opens or before it closes.
 */
package com.valvalio.web.view.component.upload;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class SimpleUpload extends BaseComponent {
	public abstract String getName();
	public abstract String getDesc();
	public abstract String getValue();
	public abstract String getFileName();
	public abstract String getFilePath();
	public abstract boolean getFileDelete();
	public abstract String getFtpSite();
	public abstract String getFileSize();	
	public abstract String getFileTypes();
	public abstract String getFileTypesDesc();
	public abstract String getAfterAction();
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		String id = null;
		// The id comes from the informal "id" binding when it has a non-empty value, and otherwise
		// from the name.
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
		String fileName = getFileName();
		
		String ftpSite = getFtpSite();
		String filePath = getFilePath();
		boolean fileDelete = getFileDelete();
		String fileSize = getFileSize();
		String fileTypes = getFileTypes();
		String fileTypesDesc = getFileTypesDesc();		
		String aftAct = getAfterAction();
		
		boolean isAjax = isAjaxServiceRequest(cycle);
		if (isAjax) {
			// The three scripts are added in this order (swfupload, then the queue, then
			// simpleupload) on both paths.
			includeScript(writer, "component/upload/swfupload.js" , true, false);
			includeScript(writer, "component/upload/swfupload.queue.js", true, false);
			includeScript(writer, "component/upload/simpleupload.js", true, false);
		} else {
			getPage().addResAfterBodyBegin(
					"component/upload/swfupload.js" , true, false);
			getPage().addResAfterBodyBegin(
					"component/upload/swfupload.queue.js", true, false);
			getPage().addResAfterBodyBegin(
					"component/upload/simpleupload.js", true,
					false);
		}
		
		writer.begin("span");
		writer.attribute("class", "e_elementsRight");
		writer.attribute("swfdelete", "delete");
		  writer.begin("span");
		  writer.attribute("id", "SIMPLEUPLOAD_FLASH_"+id);		        
		  // This closes the flash span and the next one closes the e_elementsRight span. The clear
		  // link and file span open a new sibling span.
		  writer.end();
		writer.end();
		  writer.begin("span");
		  writer.attribute("class", "e_input e_input-left");
		    writer.begin("a");
		    writer.attribute("href", "#nogo");
		    writer.attribute("class", "e_inputClear");
		    // The clear link calls the object that the script at the end of this method assigns
		    // under the same id.
		    writer.attribute("onclick", "window.SimpleUpload_"+id+".clearData();");
		    writer.end();
		    writer.begin("span");
		    writer.attribute("id", "SIMPLEUPLOAD_SPAN_"+id);
		      if (StringUtils.isNotBlank(fileName)) {
				  fileName = fileName.trim();
		    	  String ico = null;
		    	  // The icon comes from the last dot, so "report.v2.XLSX" gives ".xlsx" and then
		    	  // "xls". A name with no dot, or only a leading one such as ".profile", gets
		    	  // "file".
		    	  if(fileName.indexOf('.') > 0) {
		    		  ico = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
					  if (ico.equals(".xls") || ico.equals(".xlsx")) {
						  ico = "xls";
					  } else if (ico.equals(".doc") || ico.equals(".docx")) {
						  ico = "doc";
					  } else if (ico.equals(".txt")){
						  ico = "txt";
					  } else if (ico.equals(".xml")){
						  ico = "xml";
					  } else if (ico.equals(".gif") || ico.equals(".jpg") || ico.equals(".png") || ico.equals(".ico")) {
						  ico = "pic";
					  } else {
						  ico = "file";
					  }
		    	  } else {
		    		  ico = "file";
		    	  }
		    	  
			      writer.begin("i");
		          writer.attribute("class", "e_ico-" + ico);
				  writer.end();
				  writer.print(fileName);
		      }
			// Closes the file span, and the next end closes the e_input span. The hidden inputs
			// below are empty elements that need no end.
			writer.end();
		  writer.end();
		  
		  writer.beginEmpty("input");
		  writer.attribute("id", id);
		  writer.attribute("name", name);
		  writer.attribute("type", "hidden");
		  writer.attribute("desc", desc == null ? "" : desc);
          writer.attribute("value", value);
          renderInformalParameters(writer, cycle, new String[] { "type", "id" });
		  
		  writer.beginEmpty("input");
		  writer.attribute("id", id + "_filename");
		  writer.attribute("name", name + "_filename");
		  writer.attribute("type", "hidden");
		  writer.attribute("desc", desc == null ? "" : desc);
          // This carries the trimmed file name when one was given, or "" for null.
          writer.attribute("value", fileName == null ? "" : fileName);
		
		StringBuilder script = new StringBuilder();		
		// The data variable is named after the component name, while the window object below uses
		// the id.
		script.append("var simpleUpload_data_" + name + "={");
			if(filePath!=null && filePath.trim().length()>0){
				// The path is rejected if it starts with "/", contains "./" after its first
				// character, or has more than five "/" segments. "a/b/c/d/e/f" gives six and
				// throws. "img/user" becomes "upload/attach/img/user".
				if(filePath.startsWith("/") || filePath.indexOf("./")>0){
					throw new ApplicationRuntimeException("Param filePath @Upload includes illegal characters", this, null, null);
				}
				if(filePath.split("/").length>5){
					throw new ApplicationRuntimeException("Param filePath @Upload includes too many directories ", this, null, null);
				}
			    script.append("filePath:\"upload/attach/" + filePath +"\"");
			}else{
				script.append("filePath:\"upload/attach\"");
			}
			int maxSize = GlobalCfg.getFileMaxSize();
			// A size that is zero, negative, above GlobalCfg's maximum, null or not a number is
			// replaced by the maximum. With a maximum of 10, "20" becomes "10".
			try {
				int size = Integer.parseInt(fileSize);
				if(size <=0 || size > maxSize){
					fileSize = String.valueOf(maxSize);
				}
			} catch (Exception e) {
				fileSize = String.valueOf(maxSize);
			}
			script.append(",fileSize:\"" +fileSize+"\"");
			if(fileDelete){
				 script.append(",fileDelete:\"true\"");
			}else{
				 script.append(",fileDelete:\"false\"");	 
			}
			// A null ftpSite, fileTypesDesc or afterAction becomes "", and a null fileTypes
			// becomes "*.*".
			if(ftpSite!=null){
			    script.append(",ftpSite:\"" +ftpSite+"\"");
			}else{
				script.append(",ftpSite:\"" +""+"\"");
			}
			if(fileTypes!=null){
			    script.append(",fileTypes:\"" +fileTypes+"\"");
			}else{
				script.append(",fileTypes:\"*.*\"");
			}
			if(fileTypesDesc!=null){
			    script.append(",fileTypesDesc:\"" +fileTypesDesc+"\"");
			}else{
				script.append(",fileTypesDesc:\"" + "" + "\"");
			}
			if(aftAct!=null){
			    script.append(",afterAction:\"" +aftAct+"\"");
			}else{
				script.append(",afterAction:\"" + "" + "\"");
			}
			script.append("};\n");		
		
			script.append("window.SimpleUpload_"+id+"=$.simpleUpload(\""+id+"\",simpleUpload_data_"+name+");\n");
			script.append("window.SimpleUpload_"+id+".init();");
		
		if(isAjax){
			addScriptContent(writer, script.toString());
		}else{
			// The full-page script is registered under the key name + "_simpleUpload".
			getPage().addScriptBeforeBodyEnd(name + "_simpleUpload", script.toString());
		}		

	}

}
