/*
 * Checks that a REST Response carries a 2xx status: it returns quietly when it does and throws
 * InvalidRestStatusCodeException with the status and response text otherwise.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.strategy.Strategy;

public class SuccessfulRestStatusValidator
  implements Strategy<Response,SuccessfulRestStatusValidator.InvalidRestStatusCodeException> 
{
  @Override
  public void perform(Response input)
  {
    int status = input.getStatus();
    
    // Both bounds are inclusive, so 200 and 299 pass, while 199 or 301 fall through to the throw.
    if(status >= 200 && status <= 299)
      return;
    
    throw new InvalidRestStatusCodeException("Response has Non 2xx Status Code: "+input.getStatus()+" For Response:\n"+input.toString());
  }
  
  @Override
  public String toString()
  {
    return "Rest Response 2xx Status Validator";
  }
  
  public static class InvalidRestStatusCodeException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
    
    public InvalidRestStatusCodeException(String message)
    {
      super(message);
    }
  }
}
