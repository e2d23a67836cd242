/*
 * Parses XML config files from the class path with dom4j and caches each root element by file
 * name, so a file is parsed only on its first request. getElements evaluates an XPath under a root
 * and turns each selected element's attributes into a row, giving the IDataset that callers such
 * as ModuleCfg read.
 */
package com.valvalio.common.config;

import com.valvalio.common.BaseException;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * XML config files on the class path, read once each.
 */
public class XMLConfig
{
    /**
     * Read and written only inside the synchronized getRoot. Entries are never removed, so later
     * edits to a file are not seen.
     */
    private static final Map<String, Element> roots = new HashMap<String, Element>();

    public static synchronized Element getRoot(String file)
    {
        Element root = roots.get(file);
        if (root == null)
        {
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file);
            if (in == null)
                throw new BaseException("config file " + file + " not found");
            try
            {
                // When parsing fails, nothing is cached, so the next call tries the file again.
                root = new SAXReader().read(in).getRootElement();
            }
            catch (DocumentException e)
            {
                throw new BaseException("config file " + file + " can't be read: " + e.getMessage());
            }
            roots.put(file, root);
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    public static List<Node> getNodes(Element root, String xpath)
    {
        // The XPath is evaluated with root as the context node; dom4j returns a raw List, hence
        // the unchecked cast.
        return root.selectNodes(xpath);
    }

    /** The element's attributes. */
    public static IData getProperties(Element element)
    {
        IData data = new DataMap();
        // Only attributes are taken; child elements and text content do not appear in the row.
        for (Iterator<?> it = element.attributeIterator(); it.hasNext();)
        {
            Attribute attribute = (Attribute) it.next();
            data.put(attribute.getName(), attribute.getValue());
        }
        return data;
    }

    /** The attributes of each element that xpath selects, a row each. */
    public static IDataset getElements(Element root, String xpath)
    {
        IDataset elements = new DatasetList();
        for (Node node : getNodes(root, xpath))
        {
            // Selected nodes that are not elements, such as text or attribute nodes, are skipped.
            // For example, "module" under a root with three module children gives three rows.
            if (node instanceof Element)
                elements.add(getProperties((Element) node));
        }
        return elements;
    }
}
