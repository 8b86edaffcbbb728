/*
 * Holds a credits reply: an id plus the cast and crew lists, parceled through Cast.CREATOR and
 * Crew.CREATOR. A null list is written as a length of -1, and createTypedArrayList turns that back
 * into null, so null lists survive the round trip.
 */
package com.qualenex.movietvcollection.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreditsResponse(
    val id: Int,
    @SerializedName("cast")
    val cast: List<Cast>?,
    @SerializedName("crew")
    val crew: List<Crew>?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.createTypedArrayList(Cast.CREATOR),
        parcel.createTypedArrayList(Crew.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeTypedList(cast)
        parcel.writeTypedList(crew)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CreditsResponse> {
        override fun createFromParcel(parcel: Parcel): CreditsResponse {
            return CreditsResponse(parcel)
        }

        override fun newArray(size: Int): Array<CreditsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
