/*
 * The single operation the shredders implement: run the overwrite with a progress tracker and
 * cancel flag, and return a ResultCode.
 */
package com.symerel.explorez.v1.e.a;

import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.CancelFlag;
import com.symerel.explorez.v1.task.ProgressInfo;

import java.io.IOException;

public interface ShredStrategy {

    ResultCode execute(ProgressInfo progressInfo, CancelFlag cancelledFlag)  throws IOException;

}
