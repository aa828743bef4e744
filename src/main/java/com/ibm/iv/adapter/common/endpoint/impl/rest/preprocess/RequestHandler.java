package com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess;

import com.ibm.iv.adapter.common.endpoint.impl.preprocess.GenericInputHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.function.Function;

/**
 * Generic Rest {@link Request} Integration Endpoint Handler 
 * 
 * @param <T> - The type the underlying input transformation turns into a request
 * @param <E> - The transformation exception thrown on handling failures
 */
public class RequestHandler<T,E extends RuntimeException> 
  extends GenericInputHandler<RequestHandler<T,E>,T,Request,E,RequestHandler.RequestHandlerCreationException>
{
  public RequestHandler(Function<? super T,? extends Request,? extends E> inputTransformer)
  {
    super(inputTransformer);
  }
  
  @Override
  public RequestHandler<T,E> getInstance(Function<? super T,? extends Request,? extends E> input)
  {
    if(input == null) throw new RequestHandlerCreationException("Request Handling Function Unset");
    return new RequestHandler<T,E>(input);
  }
  
  public static class RequestHandlerCreationException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
    
    public RequestHandlerCreationException(String message)
    {
      super(message);
    }
  }
}
