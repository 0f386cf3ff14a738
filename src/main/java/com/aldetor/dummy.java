package com.aldetor;

public class dummy {
    static final String copyright = "Copyright (C) vendor.example. All right reserved. Owner:Doe,Jane <owner@vendor.example>";
}
