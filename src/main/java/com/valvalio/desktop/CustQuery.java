/*
 * Builds the page's ECL model as a tree of items under one CBox: a title, a form with one name
 * input and a query button, and a table. The table's head names two columns, and its body repeats
 * one cell per column for each element of the page's customers. Each item is set up from a DataMap
 * parsed from brace text whose keys take the form Class.property; the returned box is the model's
 * root.
 */
package com.valvalio.desktop;

import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.view.component.dynamic.DynamicModel;
import com.valvalio.web.view.component.dynamic.ModelItem;
import com.valvalio.web.view.component.dynamic.ecl.Button;
import com.valvalio.web.view.component.dynamic.ecl.CBox;
import com.valvalio.web.view.component.dynamic.ecl.Input;
import com.valvalio.web.view.component.dynamic.ecl.Span;
import com.valvalio.web.view.component.dynamic.ecl.form.Form;
import com.valvalio.web.view.component.dynamic.ecl.form.FormContent;
import com.valvalio.web.view.component.dynamic.ecl.form.FormItem;
import com.valvalio.web.view.component.dynamic.ecl.form.FormSubmit;
import com.valvalio.web.view.component.dynamic.ecl.table.Table;
import com.valvalio.web.view.component.dynamic.ecl.table.TableBody;
import com.valvalio.web.view.component.dynamic.ecl.table.TableBodyTd;
import com.valvalio.web.view.component.dynamic.ecl.table.TableHead;
import com.valvalio.web.view.component.dynamic.ecl.table.TableHeadTh;
import com.valvalio.web.view.component.dynamic.ecl.title.Title;

import java.util.Arrays;

/**
 * 客户查询: a box with its title, a query form and the page's customers in a grid, built as an ECL
 * model; the page gives the customers and the row.
 */
public class CustQuery extends DynamicModel {

    @Override
    protected ModelItem getModelRoot() {
        CBox box = new CBox();
        // Title.name is the box's heading text.
        box.addTitle(new Title(new DataMap("{'Title.name':'客户查询'}")));
        Form form = box.addForm(new Form(new DataMap("{'Form.id':'custQueryForm'}")));
        FormItem item = new FormItem();
        // The span is the field's label; the input is a Tapestry @TextField whose field name is
        // cond_CUST_NAME.
        item.addSpan(new Span(new DataMap("{'Span.text':'姓名'}"))).addInput(
                new Input(new DataMap("{'Input.jwcid':'@TextField','Input.name':'cond_CUST_NAME'}")));
        form.addFormContent(new FormContent()).addFormItemList(Arrays.asList(item));
        // A click runs the client function queryCust(); the span inside the button is its text.
        form.addFormSubmit(new FormSubmit()).addButton(new Button(new DataMap("{'Button.onclick':'queryCust()'}"))).addSpan(
                new Span(new DataMap("{'Span.text':'查询'}")));
        Table table = box.addTable(new Table(new DataMap("{'Table.name':'custTable'}")));
        // The head lists CUST_NAME then BIRTH, the same order as the body cells name and birth
        // below; changing one list without the other puts headings over the wrong values.
        table.addTableHead(new TableHead()).addTableHeadThList(Arrays.asList(new TableHeadTh(new DataMap("{'TableHeadTh.col':'CUST_NAME','TableHeadTh.text':'姓名'}")),
                new TableHeadTh(new DataMap("{'TableHeadTh.col':'BIRTH','TableHeadTh.text':'生日'}"))));
        // An empty "{}" config gives the cell no properties of its own.
        TableBodyTd name = new TableBodyTd(new DataMap("{}"));
        // @Insert writes row.CUST_NAME, row being the element the body binds for each pass.
        name.addSpan(new Span(new DataMap("{'Span.jwcid':'@Insert','Span.value':'ognl:row.CUST_NAME'}")));
        TableBodyTd birth = new TableBodyTd(new DataMap("{}"));
        birth.addSpan(new Span(new DataMap("{'Span.jwcid':'@Insert','Span.value':'ognl:row.BIRTH'}")));
        // TableBody.source names what the body iterates; each element is bound to row and its
        // index to rowIndex, which the cell expressions above read.
        table.addTableBody(new TableBody(new DataMap("{'TableBody.source':'ognl:customers','TableBody.value':'ognl:row','TableBody.rowIndex':'ognl:rowIndex'}")))
                .addTableBodyTdList(Arrays.asList(name, birth));
        return box;
    }
}
