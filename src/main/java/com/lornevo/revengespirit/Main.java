package com.lornevo.revengespirit;

import com.solvito.MainActivity;

// A very simple extension of MainActivity.
public class Main extends MainActivity
{
}
