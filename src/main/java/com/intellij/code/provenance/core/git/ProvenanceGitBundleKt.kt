package com.intellij.code.provenance.core.git
