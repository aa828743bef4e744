/*
 * Reads an XML document back into a REST Response, using the layout ResponseDocumentTransformer
 * writes. Header elements under ResponseHeaders become Name/Value pairs, and an Output element
 * supplies both the status, from its Status attribute, and the body, from its text. A document
 * without a status, or with a header missing its name or value, is rejected with
 * MalformattedDocumentException.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.component;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.impl.DefaultResponse;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.struct.pair.KVPair;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DocumentResponseTransformer
  implements Function<Document,Response,DocumentResponseTransformer.MalformattedDocumentException>
{
  @Override
  public Response execute(Document input) throws MalformattedDocumentException
  {
    //Initialize Storage Values
    int responseStatus = -1;
    List<KVPair<String,String>> responseHeaders = new ArrayList<KVPair<String,String>>();
    String responseBody = null;
    
    //Iterate Through XML Structure
    YFCElement eleRoot = YFCDocument.getDocumentFor(input).getDocumentElement();
    
    //Map Root Children
    for(YFCElement rootChild : eleRoot.getChildren())
    {
      // Root attributes are not read here, unlike for request documents, and children other than
      // ResponseHeaders and Output are skipped. With several Output elements, the last sets both
      // status and body.
      switch(rootChild.getNodeName())
      {
        case "ResponseHeaders": for(YFCElement header : rootChild.getChildren())
        {
          addKVPairAttribute(responseHeaders,header.getAttribute("Name"),header.getAttribute("Value"));
        }
        break;
        
        // Status is read as an int, so Status="503" gives 503. The body comes from the same
        // element, so status and body are always taken together.
        case "Output": responseStatus = rootChild.getIntAttribute("Status");
                       responseBody = rootChild.getNodeValue();
      }
    }
    
    //Ensure Response Status Was Set
    if(responseStatus == -1) throw new MalformattedDocumentException("Response Document Status Unset:\n"+toString(input));
    
    //Return Created Response Object
    return new DefaultResponse(
      responseStatus,responseHeaders,responseBody
    );
  }
  
  @Override
  public String toString()
  {
    return "Document To Response Transformer";
  }
  
  /**
   * Same rule as on the request side: a null name or value aborts before anything is added.
   */
  protected void addKVPairAttribute(Collection<KVPair<String,String>> pairs, String key, String value)
  {
    if(key == null) 
      throw new MalformattedDocumentException("Input Document Name Attribute Unset");
    
    if(value == null)
      throw new MalformattedDocumentException("Input Document Value Attribute Unset");
    
    pairs.add(new KVPair<String,String>(key,value));
  }
  
  /**
   * Serializes the document for error messages only. If serialization fails, the
   * TransformerException's message is returned in place of the XML.
   */
  protected String toString(Document document)
  {
    try
    {
      StringWriter writer = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(
        new DOMSource(document), new StreamResult(writer)
      );
    
      return writer.toString();
    }
    catch(TransformerException ex)
    {
      return ex.getMessage();
    }
  }
  
  /**
   * Unchecked, and thrown for a missing status or for a header pair with a null name or value.
   */
  public static class MalformattedDocumentException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
    
    public MalformattedDocumentException(Exception ex, String message)
    {
      super(message,ex);
    }
    
    public MalformattedDocumentException(String msg)
    {
      super(msg);
    }
  }
}
