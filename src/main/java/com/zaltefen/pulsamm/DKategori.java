package com.zaltefen.pulsamm;

// An entry of setting.listkategori / listkategorisimpan.
public class DKategori {
}
