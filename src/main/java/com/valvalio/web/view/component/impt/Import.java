/*
 * Renders an import control: it loads the shared import.js, builds a JavaScript object named
 * <name>_Comp_data from the bound parameters and passes it to $.importFile to create
 * window.<name>_Comp, then writes a hidden importing label and two buttons whose onclick calls
 * init() and show() on that object. Every value is quoted as a string in the object, with null
 * bindings turned into empty strings. The script goes inline on Ajax requests and is queued after
 * body begin otherwise.
 */
package com.valvalio.web.view.component.impt;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Import extends BaseComponent {

	
	public abstract String getName();
	
	public abstract String getServiceName();
	public abstract String getCond();
	public abstract Object getParams();		
	public abstract String getBeforeAction();		
	public abstract String getAfterAction();		
	public abstract String getAction();		
	public abstract String getFilePath();		
	public abstract String getFtpSite();		
	public abstract String getFileSize();		
	public abstract String getFileType();		
	public abstract String getConfig();		
	public abstract String getModel();		
	public abstract String getPosX();		
	public abstract String getPosY();		

	
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)  {
	    String name = getName();
		String cond = getCond();
	    Object params = getParams();
	    String befAct = getBeforeAction();
	    String aftAct = getAfterAction();
	    String action = getAction();
	    String filePath = getFilePath();
	    String ftpSite = getFtpSite();
	    String fileSize = getFileSize();
	    String fileType = getFileType();
	    String config = getConfig();
	    String model = getModel();
	    String posX = getPosX();
	    String posY = getPosY();
	    
		boolean isAjax = isAjaxServiceRequest(cycle);
	    //0.所有可复用的import通用js, 都放到import.js里面
		if(isAjax){
			includeScript(writer, "component/import/import.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("component/import/import.js", true, false);
		}
		StringBuilder script = new StringBuilder();
	    //1.当前组件的js写到这里
	    //此js的编写要对应java里的处理方式, java里按param取值, js里就用同样的key来配数据
		// 函数名字使用name_Comp
		name = name + "_Comp";
	    script.append("var " + name + "_data={");
	    // A missing fileSize defaults to "30", passed to the script as a string.
	    if (fileSize == null)
	    	fileSize = "30";
	    // filePath is rebuilt under upload/import before the check below, so that check applies to
	    // the combined path.
	    filePath = Utility.buildFilePath("upload/import", filePath);
	    
	    script.append("fileSize:\"" + fileSize + "\"");
	    //服务号
	    script.append(",serviceName:\"" + getServiceName() + "\"");
	    //条件
	    if (cond != null) 
	    	script.append(",cond:\"" + cond + "\"");
	    else
	    	script.append(",cond:\"\"");
	    
	    //参数
	    if (params != null) {
	    	// A String params value is written as is; any other object is turned into a string by
	    	// BaseUtil.getParameters.
	    	if(params instanceof String){
	    		script.append(",params:\"" + String.valueOf(getParams()) + "\"");
	    	}else{
	    		script.append(",params:\"" + BaseUtil.getParameters(getParams()) + "\"");
	    	}
	    } else {
	    	script.append(",params:\"\"");
	    }
	    
	    //在导入之前执行的service
	    if (befAct != null) {
	    	script.append(",beforeAction:\"" + befAct + "\"");
	    }else{
	    	script.append(",beforeAction:\"\"");
	    }
	    //在导入之后执行的service
	    if (aftAct != null) {
	    	script.append(",afterAction:\"" + aftAct + "\"");
	    }else{
	    	script.append(",afterAction:\"\"");
	    }
	    //自定义的执行action, 可为空
	    if (action != null) {
	    	script.append(",action:\"" + action + "\"");
	    }else{
	    	script.append(",action:\"\"");
	    }
	    //import文件默认路径
	    if (filePath != null) {
	    	// Rendering stops with ApplicationRuntimeException when the built path starts with "/"
	    	// or contains "./" after its first character.
	    	if (filePath.startsWith("/") || filePath.indexOf("./") > 0) {  // 正常路径是不带有/或者./ 的
	    		throw new ApplicationRuntimeException("Param filePath @Import includes illegal characters", this, null, null);
	    	}
	    	script.append(",filePath:\"" + filePath + "\"");
	    }else{
	    	script.append(",filePath:\"\"");
	    }
	    //import到哪里
	    if (ftpSite != null) 
	    	script.append(",ftpSite:\"" + ftpSite + "\"");
	    else
	    	script.append(",ftpSite:\"\"");
	    //导入模型
	    if (model != null) 
	    	script.append(",model:\"" + model + "\"");
	    else
	    	script.append(",model:\"\"");
	    
		//文件类型：默认为所有文件（*.*），可以指定为txt、excel、csv等类型
		String fileTypes = "*.*"; //允许上传的文件类型（格式“*.doc;*.pdf;*.exe”） 
		String fileTypesDesc="All Files";//文件说明
		// Matched ignoring case: "txt" gives *.txt and TXT, "csv" gives *.csv and CSV, "excel"
		// gives *.xls;*.xlsx and Excel, e.g. "EXCEL" is written as "excel". Any other value keeps
		// the *.* filter and the "All Files" label but reports fileType "excel".
		if(fileType.equalsIgnoreCase("txt")){
			fileTypes = "*.txt";
			fileTypesDesc="TXT";
			fileType="txt";
		}else if(fileType.equalsIgnoreCase("csv")){
			fileTypes = "*.csv";
			fileTypesDesc="CSV";
			fileType="csv";
		}else if(fileType.equalsIgnoreCase("excel")){
			fileTypes = "*.xls;*.xlsx";
			fileTypesDesc="Excel";
			fileType="excel";
		}else{
			fileType="excel";
		}
	    
		config = (config == null) ? "" : config;
		posX = (posX == null) ? "" : posX;
		posY = (posY == null) ? "" : posY;
	    script.append(",config:\"" + config + "\"");
	    script.append(",posX:\"" + posX + "\"");
	    script.append(",posY:\"" + posY + "\"");
	    // 导入导出servlet的地址, 默认impExp
		String servletName = GlobalCfg.getProperty("import.export.location", "impExp");
		script.append(",servletName:\"" + servletName+ "\"");
		script.append(",fileType:\"" + fileType + "\"");
		script.append(",fileTypes:\"" + fileTypes + "\"");
		script.append(",fileTypesDesc:\"" + fileTypesDesc + "\"");
		script.append("};\n");
	    
	    script.append("window." + name + " = $.importFile('" + name + "'," + name + "_data);");
    	if(isAjax){
    		addScriptContent(writer, script.toString());
    	} else {
    		// On a full page the script is queued under the key name + "_init", e.g.
    		// imp_Comp_init.
    		this.getPage().addScriptAfterBodyBegin(name + "_init", script.toString());
    	}
		
	    //2.开始画组件的html
		writer.begin("span");
		writer.attribute("id", name + "_Importing"); //隐藏的正在导入标志
		writer.attribute("class", "e_label l_ml e_label-left");
		writer.attribute("style", "display:none;");
		writer.begin("span");
		writer.print(CodeCfg.getProperty("com.valvalio.web.view.component.impt.Import.toimport"));
		writer.end();
		writer.end();
		
		writer.begin("button");
		writer.attribute("id", name + "_ImportButton"); //点击导入按钮
		writer.attribute("type", "button");
		writer.attribute("class", "l_ml e_button-left");
		writer.attribute("onclick", name + ".init()");
		// Informal parameters skip type and id so they cannot override the attributes set above;
		// the show button below does the same.
		renderInformalParameters(writer, cycle, new String[] {"type", "id"});
		writer.begin("i");
		writer.attribute("class", "e_ico-import");
		writer.end();
		writer.begin("span");
		writer.print(CodeCfg.getProperty("com.valvalio.web.view.component.impt.Import.import"));
		writer.end();
		writer.end();
		
		writer.begin("button");
		writer.attribute("id", name + "_ShowButton");
		writer.attribute("type", "button");
		writer.attribute("class", "e_button-attach");
		writer.attribute("onclick", name + ".show()");
		renderInformalParameters(writer, cycle, new String[] {"type", "id"});
		writer.end();
    }
   
}
