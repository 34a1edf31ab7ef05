/*
 * Issues a bare GET to whatever absolute URL the client targets.
 */
package cn.lansatec.intelligent.davinci.storage.feign;

import feign.RequestLine;
import feign.Response;

/**
 * 第三方接口 调用
 */

public interface OuterCallFeignClient {



    @RequestLine("GET ")
    Response downLoad();

}
