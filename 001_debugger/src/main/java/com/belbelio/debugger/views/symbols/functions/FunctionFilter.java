/*
 * Decides which function rows a symbol view shows, and stores that choice per view as XML. A
 * caller fills a filter with addImage, addCompilationUnit and setExpression, which name the images
 * and compilation units to hide and a regular expression that names must contain. matches applies
 * the image, compilation unit and name tests to a FunctionRow. The isSelected methods tell a
 * filter UI whether an image or unit is still shown. saveState writes the sets and expression into
 * ConfigurationData under a key built from the view id, and loadState rebuilds a filter from it or
 * returns the shared DEFAULT_FILTER, which matches every row.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debug.service.symbols.ICompilationUnitSymbol;
import com.belbelio.debug.service.symbols.IImageSymbol;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FunctionFilter 
{
    private static final String         FILTER_PROPERTY = "FunctionFilter";

    /**
     * Stored in an image's set when addCompilationUnit is given a null unit.
     * testCompilationUnitName looks for it when a row has no compilation unit, so unit-less rows
     * can be hidden per image.
     */
    public static final String          EMPTY_COMPILATION_UNIT = "No Compilation Unit";

    // We need quick look up of parent images and compilation units.
    HashMap<String, HashSet<String>>    mCompilationUnits = new HashMap<String, HashSet<String>>();
    /**
     * Long names of images whose rows are hidden. mCompilationUnits, declared above, maps an image
     * long name to the names of its hidden units. Both are hash sets, so each row is tested in
     * constant time.
     */
    HashSet<String>						mImages = new HashSet<String>();

    /**
     * Shared instance. loadState returns it when nothing is stored or reading fails, and saveState
     * removes the stored attribute for it.
     */
    public final static FunctionFilter DEFAULT_FILTER = new FunctionFilter(true);

    private boolean mIsDefaultFilter = false;

    /**
     * A default filter ignores its sets and expression in matches and in both isSelected methods.
     */
    public FunctionFilter(boolean isDefaultFilter)
    {
        mIsDefaultFilter = isDefaultFilter;
    }

    public boolean isDefaultFilter()
    {
        return mIsDefaultFilter;
    }


    /**
     * Records cu as hidden under image, creating the image's set on first use. Adding the same
     * pair twice leaves a single entry.
     */
    public void addCompilationUnit(String image, String cu)
    {
         HashSet<String> set = mCompilationUnits.get(image);
         if ( set == null )
         {
        	 set = new HashSet<String>();
        	 mCompilationUnits.put(image, set);
         }
         if ( cu == null )
         {
        	 set.add(EMPTY_COMPILATION_UNIT);
         }
         else
         {
        	 set.add(cu);
         }
    }

    public void addImage(String image)
    {
        mImages.add(image);       
    }


    /**
     * For a non-default filter, a row that is not a FunctionRow never matches.
     */
    public boolean matches(Row row) 
    {
        // The default filter matches everything.
        if ( isDefaultFilter() )
        {
            return true;
        }

        if ( row instanceof FunctionRow )
        {
            FunctionRow functionRow = (FunctionRow) row;
            // The && chain stops at the first failing test. A row whose image is in mImages is
            // rejected by testImage, and the other two tests are not run.
            return testImage(functionRow) && testCompilationUnit(functionRow) && testFunction(functionRow);
        }

        return false;
    }

    /**
     * With no compiled pattern every name passes. Otherwise the unmangled name is used when
     * present, else the short name. find() accepts a match anywhere in the name, so expression
     * "init" passes "reinitialize".
     */
    private boolean testFunction(FunctionRow row)
    {
    	boolean result = true;

    	if ( mExpressionPattern != null )
    	{
    		String name = null;
    		String unmangled = row.getUnmangledName();
    		
    		if ( unmangled == null )
    		{
    			name = row.getShortName();
    		}
    		else
    		{
    			name = unmangled;
    		}
    		
    		Matcher m = mExpressionPattern.matcher(name);
    		
    		result = m.find();
    	}

    	return result;
    }

    /**
     * A row without an image symbol is rejected even when both sets are empty.
     */
    private boolean testImage(FunctionRow row)
    {
    	IImageSymbol image = row.getImageSymbol();

    	if ( image == null )
    	{
    		// We have no image. Not useful - filter out.
    		return false;
    	}

    	return testImageName(image.getLongName());
    }

    private boolean testImageName(String image)
    {
    	return !mImages.contains(image);
    }

    /**
     * The image and cu names stay null when their symbols are missing, and the nulls are handed on
     * as they are.
     */
    private boolean testCompilationUnit(FunctionRow row)
    {
    	String image = null;
    	String cu = null;

    	IImageSymbol imageSymbol = row.getImageSymbol();
    	if ( imageSymbol != null )
    	{
    		image = imageSymbol.getLongName();
    	}
    	ICompilationUnitSymbol cuSymbol = row.getCompilationUnitSymbol();
    	if ( cuSymbol != null )
    	{
    		cu = cuSymbol.getLongName();
    	}

    	return testCompilationUnitName(image, cu);
    }

    /**
     * An image with no set hides none of its units. With a set {"a.c"}, a row in a.c is rejected
     * and a row in b.c passes. A null cu is checked against EMPTY_COMPILATION_UNIT.
     */
    private boolean testCompilationUnitName(String image, String cu)
    {
    	HashSet<String> set = mCompilationUnits.get(image);
    	if (set == null )
    	{
    		return true;
    	}
    	if ( cu == null )
    	{
    		return !set.contains(EMPTY_COMPILATION_UNIT);
    	}

    	return !set.contains(cu);
    }

    /**
     * true means the image is shown, i.e. it is not in mImages. A null image gives false.
     */
    public boolean isSelected(FilterModel.ModelImage image)
    {
        // Default is always selected and treated as an empty filter.
        if ( isDefaultFilter() )
        {
        	return true;
        }

    	if ( image == null )
    	{
    		return false;
    	}

    	return !mImages.contains(image.getName());
    }

    public boolean isSelected(FilterModel.ModelCompilationUnit cu)
    {
    	// Default is always selected and treated as an empty filter.
        if ( isDefaultFilter() )
        {
        	return true;
        }

    	if ( cu == null )
    	{
    		return false;
    	}
    	
		// A unit counts as unselected only when it is listed under its own parent image's name.
		// The same unit name listed under another image stays selected.
		HashSet<String> set = mCompilationUnits.get(cu.getParentImage().getName());

		if (set != null && set.contains(cu.getName()) )
		{
			return false;
		}
		        	  
    	return true;
    }
    
    /**
     * A null configurationData or viewId throws NullPointerException before anything is written. A
     * null functionFilter is treated like the default filter.
     */
    public static void saveState(ConfigurationData configurationData, FunctionFilter functionFilter, String viewId) 
    {
    	if ( configurationData == null || viewId == null )
    	{
    		throw new NullPointerException();
    	}
    	
        try
        {
            // Removing the attribute makes a later loadState find nothing and return
            // DEFAULT_FILTER.
            if ( functionFilter == null || functionFilter.isDefaultFilter() )
            {
                // There is nothing worth saving let's remove it!
            	configurationData.setAttribute(FILTER_PROPERTY+viewId, (List<String>) null);                 
            }	
            else
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder build = dbf.newDocumentBuilder();
                Document doc = build.newDocument();

                // The document has a root FunctionFilter carrying a view attribute, an optional
                // Expression element, one Image element per hidden image and one CompilationUnit
                // element per image and unit pair. loadState does not read the view attribute
                // back.
                Element rootElement = doc.createElement(FUNCTION_FILTER_ROOT);
                rootElement.setAttribute(ATTR_VIEWID, viewId);
                doc.appendChild(rootElement);
                
                // A null expression is omitted. An empty one is still written as an empty element.
                if (functionFilter.mExpression != null) 
                {
                	Element expressionElement = doc.createElement(EXPRESSION_ELEMENT);
                	expressionElement.setTextContent(functionFilter.mExpression);
                	rootElement.appendChild(expressionElement);
                }

                for (String image : functionFilter.mImages)
                {
                	Element imageElement = doc.createElement(IMAGE_ELEMENT);
                	imageElement.setAttribute(ATTR_NAME, image);
                	rootElement.appendChild(imageElement);
                }

                // Each hidden unit becomes its own element that carries both names, so loadState
                // can rebuild the map with addCompilationUnit. EMPTY_COMPILATION_UNIT is written
                // as a literal name and comes back unchanged.
                for (Map.Entry<String, HashSet<String>> entry: functionFilter.mCompilationUnits.entrySet())
                {
                	String image = entry.getKey();
                	for (String c: entry.getValue())
                	{
                		Element compilationUnit = doc.createElement(COMPILATION_UNIT_ELEMENT);
                		compilationUnit.setAttribute(ATTR_NAME, c);
                		compilationUnit.setAttribute(ATTR_IMAGE, image);
                		rootElement.appendChild(compilationUnit);
                	}
                }
                
                StringWriter sw = new StringWriter();
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                // The XML is stored as a single unindented string attribute.
                transformer.setOutputProperty(OutputKeys.INDENT, "no");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.transform(new DOMSource(doc), new StreamResult(sw));
                configurationData.setAttribute(FILTER_PROPERTY+viewId, sw.toString());                                      
            }
        }
        catch (ParserConfigurationException e)
        {
            // The listed exceptions are logged with SAVE_ERROR and not rethrown, so callers see no
            // failure from saving.
            DebuggerPlugin.log(FunctionFilter_LS.SAVE_ERROR, e);
        }
        catch (TransformerConfigurationException e)
        {
            DebuggerPlugin.log(FunctionFilter_LS.SAVE_ERROR, e);
        }
        catch (TransformerFactoryConfigurationError e)
        {
            DebuggerPlugin.log(FunctionFilter_LS.SAVE_ERROR, e);
        }
        catch (CoreException e)
        {
            DebuggerPlugin.log(FunctionFilter_LS.SAVE_ERROR, e);
        }
        catch (TransformerException e)
        {
            DebuggerPlugin.log(FunctionFilter_LS.SAVE_ERROR, e);
        }
    }

    /**
     * Create a new function filter for your view.
     * 
     * @param configurationData
     * @param viewId
     * @return created function filter.
     */
    public static FunctionFilter loadState(ConfigurationData configurationData, String viewId) 
    {
        try
        {
            // The key is "FunctionFilter" plus the view id, the same key saveState writes.
            String filterData = configurationData.getAttribute(FILTER_PROPERTY+viewId, (String) null);
            if ( filterData == null )
            {
            	return DEFAULT_FILTER;
            }                

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Saved filters never contain a DOCTYPE; refuse one to block external entities.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder build = dbf.newDocumentBuilder();
            ByteArrayInputStream inp = new ByteArrayInputStream(filterData.getBytes());
            Document doc = build.parse(inp);

            // Any stored document gives a non-default filter, even an empty one. Such a filter
            // still rejects rows that have no image symbol, unlike DEFAULT_FILTER.
            FunctionFilter filter = new FunctionFilter(false);

            Element rootElement = doc.getDocumentElement();
            // getElementsByTagName searches all descendants. Only the first Expression element is
            // used, and setExpression compiles it.
            NodeList l = rootElement.getElementsByTagName(EXPRESSION_ELEMENT);
            if ( l != null && l.getLength() > 0 )
            {
            	Element expressionElement  = (Element) l.item(0);
            	filter.setExpression(expressionElement.getTextContent());
            }
            l = rootElement.getElementsByTagName(IMAGE_ELEMENT);
            if ( l != null && l.getLength() > 0 )
            {
                for (int i = 0; i < l.getLength(); i++)
                {
                    Element imageElement  = (Element) l.item(i);
                    String image = imageElement.getAttribute(ATTR_NAME);
                    filter.addImage(image);
                }
            }
            l = rootElement.getElementsByTagName(COMPILATION_UNIT_ELEMENT);
            if ( l != null && l.getLength() > 0 )
            {
                for (int i = 0; i < l.getLength(); i++)
                {
                    Element compilationUnitElement  = (Element) l.item(i);
                    String image = compilationUnitElement.getAttribute(ATTR_IMAGE);
                    String cu = compilationUnitElement.getAttribute(ATTR_NAME);
                    filter.addCompilationUnit(image,cu);
                }
            }

            return filter;
        }
        catch (CoreException e)
        {
            // The listed exceptions are logged with READ_ERROR and fall through to DEFAULT_FILTER,
            // so an unreadable stored value shows every function.
            DebuggerPlugin.log(FunctionFilter_LS.READ_ERROR, e);
        } catch (ParserConfigurationException e)
        {
            DebuggerPlugin.log(FunctionFilter_LS.READ_ERROR, e);
        } catch (SAXException e)
        {
            DebuggerPlugin.log(FunctionFilter_LS.READ_ERROR, e);
        } catch (IOException e)
        {
        	DebuggerPlugin.log(FunctionFilter_LS.READ_ERROR, e);
        }

        // Use a default filter.
        return DEFAULT_FILTER;
    }

    /**
     * Element and attribute names of the stored XML. Renaming one makes filters saved earlier load
     * without that part.
     */
    private static final String FUNCTION_FILTER_ROOT = "FunctionFilter";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VIEWID = "view";
    private static final String ATTR_IMAGE = "image";
    private static final String IMAGE_ELEMENT = "Image";
    private static final String COMPILATION_UNIT_ELEMENT = "CompilationUnit";
    private static final String EXPRESSION_ELEMENT = "Expression";

    /**
     * mExpression keeps the text as given, even when it does not compile, for getExpression and
     * saveState. mExpressionPattern is what testFunction uses.
     */
    private String mExpression = null;
	private Pattern mExpressionPattern = null;

    /**
     * getExpression still returns text that failed to compile, so an invalid expression is saved
     * and restored as it is while filtering nothing.
     */
    public void setExpression(String expression) 
    {
    	mExpression = expression;
    	
    	// Clear any previous pattern.
    	mExpressionPattern = null;
    	
    	// Only compile a non-empty expression.
    	if ( mExpression != null && !mExpression.isEmpty() )
    	{
    		try
    		{
    			mExpressionPattern = Pattern.compile(mExpression);
    		}
    		catch (PatternSyntaxException e)
    		{
    			// An invalid expression leaves no pattern, so names are not filtered.
    		}
    	}
    }

    public String getExpression() 
    {
    	return mExpression;
    }
}
