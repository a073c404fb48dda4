/*
 * Plain shred strategy: overwrites the file described by its options and returns that result, with
 * no thumbnail or media store cleanup afterward.
 */
package com.symerel.explorez.v1.e.a;

import com.symerel.explorez.v1.ResultCode;
import com.symerel.explorez.v1.archive.CancelFlag;
import com.symerel.explorez.v1.task.ProgressInfo;

import java.io.IOException;

public class SimpleShredder  extends Shredder implements ShredStrategy{

    private static final String logTag = SimpleShredder.class.getSimpleName();


    /**
     * Constructs a new instance.
     *
     * @param options the options
     */
    public SimpleShredder(ShredOptions options) {
        super(options);
    }


    /**
     * Passes progress and cancellation straight through to the base shred.
     */
    @Override
    public ResultCode execute(ProgressInfo progressInfo, CancelFlag cancelledFlag) throws IOException {
        return super.shred(progressInfo, cancelledFlag);
    }

}
