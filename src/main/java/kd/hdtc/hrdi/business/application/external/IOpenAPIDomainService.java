package kd.hdtc.hrdi.business.application.external;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Single entry point for the open API; the type held in requestBizModel decides which handler
 * runs.
 */
public interface IOpenAPIDomainService {

	/**
	 * 根据不同的类型执行不同的方法.
	 *
	 * @param requestBizModel 请求参数
	 * @param paramMap        参数格式
	 * @return 请求结果
	 */
	String doPost(DynamicObject requestBizModel, Map<String, Object> paramMap);
}
