/*
 * The app's own Dagger module, installed in the singleton component. Every class the graph needs
 * (the export engine, the metadata helper, the view model) has an @Inject constructor and takes
 * the application Context from Hilt's ApplicationContextModule, so it binds nothing itself.
 */
package com.gartetra.videocollagemaker.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object AppModule
