// Stand-in for the chs service library's IServiceLogic (not served here): the reply callbacks of a service call.
package com.chs.android.libs.service;

import com.chs.commondata.AbstractCommonData;

public interface IServiceLogic {
	AbstractCommonData doSuccess(AbstractCommonData acd);

	AbstractCommonData doError(AbstractCommonData acd);
}
