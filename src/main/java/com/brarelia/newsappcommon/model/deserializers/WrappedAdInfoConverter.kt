/*
 * Jackson Converter that unwraps a WrappedAdInfo into the AdInfo held in its dart params. The
 * declared input and output types tell Jackson to bind the JSON to WrappedAdInfo first.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory
import com.fasterxml.jackson.databind.util.Converter
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappcommon.model.storables.WrappedAdInfo

class WrappedAdInfoConverter : Converter<WrappedAdInfo, AdInfo> {

    override fun convert(info: WrappedAdInfo?): AdInfo? {
        // A null anywhere along the info, dart, params chain gives a null AdInfo.
        return info?.dart?.params
    }

    override fun getInputType(typeFactory: TypeFactory): JavaType {
        return typeFactory.constructType(WrappedAdInfo::class.java)
    }

    override fun getOutputType(typeFactory: TypeFactory): JavaType {
        return typeFactory.constructType(AdInfo::class.java)
    }

}
