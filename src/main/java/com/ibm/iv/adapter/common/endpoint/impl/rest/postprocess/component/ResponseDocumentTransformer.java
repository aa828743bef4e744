/*
 * Turns a REST Response into an XML document rooted at InventoryVisibilityAPI. Headers become
 * Name/Value Header elements under ResponseHeaders, and the status and body both go on a single
 * Output element. DocumentResponseTransformer reads this same layout back into a Response.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.struct.pair.KVPair;
import com.yantra.yfc.dom.YFCDocument;
import com.yantra.yfc.dom.YFCElement;

import org.w3c.dom.Document;

public class ResponseDocumentTransformer
  implements Function<Response,Document,ResponseDocumentTransformer.MalformattedResponseException>
{
  @Override
  public Document execute(Response input) throws MalformattedResponseException
  {
    //Construct Invocation Tree
    YFCElement documentElement = 
      YFCDocument.createDocument("InventoryVisibilityAPI").getDocumentElement();
    
    //Configure Response HTTP Headers
    YFCElement headersNode = documentElement.createChild("ResponseHeaders");
    // A null header list yields an empty ResponseHeaders element, while a null key or value in any
    // pair aborts with MalformattedResponseException.
    if(input.getHeaders() != null)
    {
      for(KVPair<String,String> header : input.getHeaders())
      {
        if(header.getKey() == null) 
          throw new MalformattedResponseException("Response Header Key Unset For Response:\n"+input.toString());
	    
        if(header.getValue() == null)
          throw new MalformattedResponseException("Response Header Value Unset For Response:\n"+input.toString());
	    
        YFCElement headerNode = headersNode.createChild("Header");
        headerNode.setAttribute("Name", header.getKey());
        headerNode.setAttribute("Value", header.getValue());
      }
    }
    
    //Configure Response HTTP Status
    YFCElement outputNode = documentElement.createChild("Output");
    // The int status is stored as the Status attribute, so 404 becomes Status="404", which
    // DocumentResponseTransformer reads back as an int.
    outputNode.setAttribute("Status", input.getStatus());
    
    //Configure Response Body
    if(input.getBody() != null)
      outputNode.setNodeValue(input.getBody());
    
    //Return Newly Constructed Document
    return documentElement.getOwnerDocument().getDocument();
  }
  
  @Override
  public String toString()
  {
    return "Response To Document Transformer";
  }
  
  /**
   * Unchecked, and raised here only when a header pair has a null key or value.
   */
  public static class MalformattedResponseException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
    
    public MalformattedResponseException(Exception ex, String msg)
    {
      super(msg,ex);
    }
    
    public MalformattedResponseException(String msg)
    {
      super(msg);
    }
  }
}
