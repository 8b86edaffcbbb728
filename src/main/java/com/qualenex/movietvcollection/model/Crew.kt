/*
 * Holds one crew entry, with Gson names for the JSON keys, and is Parcelable for passing between
 * Android components. The parcel order is department, job, creditId, id, name, profilePath. This
 * differs from Cast, where an int comes first, so the two cannot share parceling code. The read
 * order must match the write order field for field.
 */
package com.qualenex.movietvcollection.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Crew(
    @SerializedName("department")
    val department: String?,
    @SerializedName("job")
    val job: String?,
    @SerializedName("credit_id")
    val creditId: String?,
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("profile_path")
    val profilePath: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(department)
        parcel.writeString(job)
        parcel.writeString(creditId)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(profilePath)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it, and CreditsResponse passes it to createTypedArrayList
     * to rebuild crew lists.
     */
    companion object CREATOR : Parcelable.Creator<Crew> {
        override fun createFromParcel(parcel: Parcel): Crew {
            return Crew(parcel)
        }

        override fun newArray(size: Int): Array<Crew?> {
            return arrayOfNulls(size)
        }
    }
}
