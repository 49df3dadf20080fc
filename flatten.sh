#!/bin/sh
# Regenerates the flat dependency block (design time only; output pasted into pom.xml).
cd "$(dirname "$0")"
PINS='androidx.compose.*:*:1.7.6,androidx.lifecycle:*:2.8.7,androidx.paging:*:3.4.0,org.jetbrains.kotlinx:kotlinx-coroutines-*:1.9.0,org.jetbrains.kotlin:kotlin-stdlib*:2.1.20' \
SKIP='androidx.compose.ui:ui-test,androidx.paging:paging-common,androidx.paging:paging-common-desktop,org.jetbrains.kotlin:kotlin-stdlib-common,androidx.compose.runtime:runtime,androidx.compose.ui:ui,androidx.compose.ui:ui-geometry,androidx.compose.ui:ui-graphics,androidx.compose.ui:ui-text,androidx.compose.ui:ui-unit,androidx.compose.ui:ui-util,androidx.compose.animation:animation-core,androidx.compose.foundation:foundation-layout,androidx.compose.runtime:runtime-saveable' \
python3 flatten-deps.py main \
 androidx.appcompat:appcompat:1.7.0 com.google.android.material:material:1.12.0 androidx.fragment:fragment-ktx:1.8.5 \
 androidx.activity:activity-ktx:1.9.3 androidx.activity:activity-compose:1.9.3 androidx.core:core-ktx:1.13.1 \
 androidx.lifecycle:lifecycle-viewmodel-ktx:2.8.7 androidx.lifecycle:lifecycle-livedata-ktx:2.8.7 androidx.lifecycle:lifecycle-runtime-ktx:2.8.7 \
 androidx.paging:paging-runtime:3.4.0 androidx.paging:paging-compose-android:3.4.0 \
 androidx.recyclerview:recyclerview:1.3.2 androidx.viewpager2:viewpager2:1.1.0 androidx.cardview:cardview:1.0.0 \
 androidx.constraintlayout:constraintlayout:2.1.4 androidx.swiperefreshlayout:swiperefreshlayout:1.1.0 \
 androidx.navigation:navigation-fragment:2.8.5 androidx.databinding:viewbinding:8.7.2 \
 androidx.compose.ui:ui-android:1.7.6 androidx.compose.foundation:foundation-android:1.7.6 androidx.compose.material:material-android:1.7.6 androidx.compose.runtime:runtime-android:1.7.6 \
 io.coil-kt:coil:2.7.0 com.facebook.shimmer:shimmer:0.5.0 com.squareup.retrofit2:retrofit:2.11.0 com.squareup.retrofit2:converter-gson:2.11.0 com.squareup.okhttp3:okhttp:4.12.0 \
 com.google.code.gson:gson:2.11.0 org.jetbrains.kotlinx:kotlinx-coroutines-android:1.9.0 org.jetbrains.kotlin:kotlin-stdlib:2.1.20 \
 com.google.android.gms:play-services-auth:21.4.0 \
 -- test androidx.compose.ui:ui-test-junit4-android:1.7.6 androidx.compose.ui:ui-test-manifest:1.7.6 androidx.test:core:1.7.0 androidx.test.ext:junit:1.3.0 \
 androidx.test:monitor:1.8.0 androidx.test.espresso:espresso-idling-resource:3.7.0 androidx.test.espresso:espresso-core:3.7.0 org.jetbrains.kotlinx:kotlinx-coroutines-test:1.9.0 \
 | sed -E 's#(<artifactId>kotlin-stdlib(-jdk7|-jdk8)?</artifactId><version>)[^<]*(</version>)#\1${kotlin.version}\3#'
