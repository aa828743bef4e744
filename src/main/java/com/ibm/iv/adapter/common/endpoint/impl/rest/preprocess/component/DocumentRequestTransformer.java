/*
 * Reads an XML document back into a REST Request, using the layout RequestDocumentTransformer
 * writes. The root's URL and HTTPMethod attributes give the target, and any other root attribute
 * becomes a header. RequestHeaders and RequestParameters children supply Name/Value pairs, and an
 * Input element supplies the body. URL and method are required; a missing one, a bad pair or an
 * unparsable URL all surface as MalformattedDocumentException, with the serialized document in the
 * message where one is built.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.component;

import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.struct.pair.KVPair;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DocumentRequestTransformer
  implements Function<Document,Request,DocumentRequestTransformer.MalformattedDocumentException>
{
  @Override
  public Request execute(Document input) throws MalformattedDocumentException
  {
    // Only the URISyntaxException from building the URI is caught; a MalformattedDocumentException
    // thrown inside passes straight through unchanged.
    try
    {
      //Initialize Storage Values
      String requestURL = null;
      String requestMethod = null;
      // The lists keep document order and duplicates, so two headers with the same name both reach
      // the Request.
      List<KVPair<String,String>> requestHeaders = new ArrayList<KVPair<String,String>>();
      List<KVPair<String,String>> requestParameters = new ArrayList<KVPair<String,String>>();
      String requestBody = null;
      
      //Iterate Through XML Structure
      YFCElement documentElement = YFCDocument.getDocumentFor(input).getDocumentElement();
      
      //Map Root Properties
      Map<String,String> rootAttributes = documentElement.getAttributes();
      for(Map.Entry<String,String> attribute : rootAttributes.entrySet())
      {
        String attributeName = attribute.getKey(), attributeValue = attribute.getValue();
  	    
        // Any root attribute other than URL or HTTPMethod is taken as a header, e.g.
        // Accept="application/json" on the root adds the pair (Accept, application/json) ahead of
        // any pairs listed under RequestHeaders.
        switch(attributeName)
        {
          case "URL"        : requestURL = attributeValue; //Request URL
                              break;
          case "HTTPMethod" : requestMethod = attributeValue; //Request Method
                              break;
	      
          //Request Headers
          default : requestHeaders.add(new KVPair<String,String>(attributeName,attributeValue));
        }
      }
      
      //Map Root Children
      for(YFCElement rootChild : documentElement.getChildren())
      {
        // Children with other names are ignored, and if several Input elements exist the last
        // one's text wins. Input is the final case, so it needs no break.
        switch(rootChild.getNodeName())
        {
          case "RequestHeaders": for(YFCElement header : rootChild.getChildren())
          {
            // Name and Value are checked in addKVPairAttribute, which aborts on the first pair
            // that lacks either.
            addKVPairAttribute(requestHeaders,header.getAttribute("Name"),header.getAttribute("Value"));
          }
          break;
          
          case "RequestParameters": for(YFCElement parameter : rootChild.getChildren())
          {
            addKVPairAttribute(requestParameters,parameter.getAttribute("Name"),parameter.getAttribute("Value"));
          }
          break;
          
          case "Input": requestBody = rootChild.getNodeValue();
        }
      }
      
      //Ensure URL & Method Are Both Set
      if(requestURL == null) throw new MalformattedDocumentException("Input Document Request URL Unset For Document:\n"+toString(input));
      // URL is checked first, so a document missing both reports the URL.
      if(requestMethod == null) throw new MalformattedDocumentException("Input Document Request Method Unset For Document:\n"+toString(input));
      
      //Return Created Request Object
      return new DefaultRequest(
        requestMethod,new URI(requestURL),
        requestHeaders,requestParameters,
        requestBody
      );
    }
    catch(URISyntaxException ex)
    {
      // The cause is kept on the exception, and the message carries the serialized document to
      // show which URL failed.
      throw new MalformattedDocumentException(ex,"Document URL Parsing Failed For Document:\n"+toString(input));
    }
  }
  
  @Override
  public String toString()
  {
    return "Document To Request Transformer";
  }
  
  /**
   * Rejects a null name or value before adding, so every stored pair has both. These messages do
   * not include the document text.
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
   * Serializes the document with a default JAXP Transformer, for use in error messages only. On
   * TransformerException it returns that exception's message instead, so a failed serialization
   * does not replace the original error.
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
   * Unchecked, and it carries the URISyntaxException as its cause when URL parsing fails.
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
