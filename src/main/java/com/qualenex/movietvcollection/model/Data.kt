package com.qualenex.movietvcollection.model

/**
 * The "data" object of BaseResponse; no caller reads a member of it.
 */
class Data
