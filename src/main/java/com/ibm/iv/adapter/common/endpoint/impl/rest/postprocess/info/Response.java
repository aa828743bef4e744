package com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info;

import com.ibm.iv.adapter.common.struct.pair.KVPair;

import java.util.List;

/**
 * Basic Information About A Rest Response:
 * - Status
 * - Headers
 * - Body
 */
public interface Response
{
  public int getStatus();
  
  public List<? extends KVPair<String,String>> getHeaders();
  
  public String getBody();
}
