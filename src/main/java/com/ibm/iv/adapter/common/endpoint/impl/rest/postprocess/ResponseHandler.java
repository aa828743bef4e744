package com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess;

import com.ibm.iv.adapter.common.endpoint.impl.postprocess.GenericOutputHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.function.Function;

/**
 * Generic Rest {@link Response} Integration Endpoint Handler 
 * 
 * @param <T> - The type the underlying transformation turns the response into
 * @param <E> - The transformation exception thrown on handling failures
 */
public class ResponseHandler<T,E extends RuntimeException> 
  extends GenericOutputHandler<ResponseHandler<T,E>,Response,T,E,ResponseHandler.ResponseHandlerCreationException>
{
  public ResponseHandler(Function<? super Response,? extends T,? extends E> inputTransformer)
  {
    super(inputTransformer);
  }
  
  @Override
  public ResponseHandler<T,E> getInstance(Function<? super Response,? extends T,? extends E> input)
  {
    if(input == null) throw new ResponseHandlerCreationException("Response Handling Function Unset");
    return new ResponseHandler<T,E>(input);
  }
  
  public static class ResponseHandlerCreationException extends RuntimeException
  {
    private static final long serialVersionUID = 1L;
    
    public ResponseHandlerCreationException(String message)
    {
      super(message);
    }
  }
}
