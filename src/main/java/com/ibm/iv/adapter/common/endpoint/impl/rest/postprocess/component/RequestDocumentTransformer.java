/*
 * Turns a REST Request into an XML document rooted at InventoryVisibilityAPI. The URL and HTTP
 * method become root attributes, and headers and parameters become Name/Value child elements under
 * RequestHeaders and RequestParameters. The body becomes the text of an Input element. This is the
 * same layout DocumentRequestTransformer reads back into a Request, so element and attribute names
 * must change in both places together.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.struct.pair.KVPair;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Document;

public class RequestDocumentTransformer
  implements Function<Request,Document,RequestDocumentTransformer.MalformattedRequestException>
{
  @Override
  public Document execute(Request input) throws MalformattedRequestException
  {
    //Construct Invocation Tree
    YFCElement documentElement = 
      YFCDocument.createDocument("InventoryVisibilityAPI").getDocumentElement();
    
    //Configure Request URL Attribute
    documentElement.setAttribute("URL", input.getURI().toString());
    
    //Configure Request HTTP Method Attribute
    documentElement.setAttribute("HTTPMethod", input.getMethod());
    
    //Configure Request HTTP Headers
    YFCElement headersNode = documentElement.createChild("RequestHeaders");
    // A null header list still leaves an empty RequestHeaders element, so the document has the
    // same shape whatever the input.
    if(input.getHeaders() != null)
    {
      for(KVPair<String,String> header : input.getHeaders())
      {
        // A pair with a null key or value fails the whole conversion rather than writing a partial
        // Header element, and the message carries the request's own text.
        if(header.getKey() == null) 
          throw new MalformattedRequestException("Request Header Key Unset For Response:\n"+input.toString());
	    
        if(header.getValue() == null)
          throw new MalformattedRequestException("Request Header Value Unset For Response:\n"+input.toString());
	    
        YFCElement headerNode = headersNode.createChild("Header");
        headerNode.setAttribute("Name", header.getKey());
        headerNode.setAttribute("Value", header.getValue());
      }
    }
    
    //Configure Request Parameters
    YFCElement parametersNode = documentElement.createChild("RequestParameters");
    // The same rules as for headers apply: a null list gives an empty RequestParameters element,
    // and a null key or value aborts.
    if(input.getParameters() != null)
    {
      for(KVPair<String,String> parameter : input.getParameters())
      {
        if(parameter.getKey() == null) 
          throw new MalformattedRequestException("Request Parameter Key Unset For Response:\n"+input.toString());
	    
        if(parameter.getValue() == null)
          throw new MalformattedRequestException("Request Parameter Value Unset For Response:\n"+input.toString());
	    
        YFCElement parameterNode = parametersNode.createChild("Parameter");
        parameterNode.setAttribute("Name", parameter.getKey());
        parameterNode.setAttribute("Value", parameter.getValue());
      }
    }
    
    //Configure Request Body
    YFCElement outputNode = documentElement.createChild("Input");
    // With no body the Input element is still written but stays empty.
    if(input.getBody() != null)
      outputNode.setNodeValue(input.getBody());
    
    //Return Newly Constructed Document
    return documentElement.getOwnerDocument().getDocument();
  }
  
  @Override
  public String toString()
  {
    return "Request To Document Transformer";
  }
  
  /**
   * Unchecked, so callers need not declare it. execute throws it only for a null key or value in a
   * header or parameter pair.
   */
  public static class MalformattedRequestException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
    
    public MalformattedRequestException(Exception ex, String msg)
    {
      super(msg,ex);
    }
    
    public MalformattedRequestException(String msg)
    {
      super(msg);
    }
  }
}
