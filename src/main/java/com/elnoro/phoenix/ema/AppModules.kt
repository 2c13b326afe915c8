/*
 * Gathers the view model, view, service and repository Koin modules into one list, which
 * PhoenixApplication hands to startKoin at launch.
 */
package com.elnoro.phoenix.ema

import com.elnoro.phoenix.ema.repository.di.repositoryModule
import com.elnoro.phoenix.ema.services.di.getServicesModule
import com.elnoro.phoenix.ema.view.di.viewModule
import com.elnoro.phoenix.ema.viewmodel.di.getViewModelModule
import org.koin.core.module.Module

object AppModules {
    val modules: List<Module> = listOf(
        getViewModelModule(),
        viewModule,
        getServicesModule(),
        repositoryModule
    )
}
