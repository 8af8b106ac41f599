package com.briberia.miro.audio;
